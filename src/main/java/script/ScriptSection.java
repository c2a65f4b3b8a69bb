package script;

import java.io.DataInputStream;
import java.util.Vector;

/**
 * A section pairs one parameter format with the rows read using it. Each row reads its values
 * through data, so data is filled before any row loads.
 */
final class ScriptSection{ 
   public byte[] data = null;
   public Vector rows = null;
   
   public ScriptSection(){}
   
   //Load the section's parameter format and its rows from the binary file
   public final void load(DataInputStream dis)throws Exception{
      int iVectNum;

      //Load the parameter format used by this section's rows
      short slen = dis.readShort();
      // The length is a signed short, so a value above 32767 reads as negative and the allocation
      // throws.
      data = new byte[slen];
      for(iVectNum=0;iVectNum<data.length;++iVectNum){
         data[iVectNum] = dis.readByte();
      }
      
      //Load row data from the binary file
      short rowCount = dis.readShort();
      rows = new Vector();
      for(iVectNum=0;iVectNum<rowCount;++iVectNum){
         ScriptRow row = new ScriptRow(this);
         row.load(dis);
         rows.addElement(row);
      }
   }
   
   
   public final void clear(){
      data = null;
      if(rows != null){
         for(int iVectNum=0;iVectNum<rows.size();++iVectNum){
            ScriptRow scrow = (ScriptRow)rows.elementAt(iVectNum);
            scrow.release();
         }
      }
   }
}
