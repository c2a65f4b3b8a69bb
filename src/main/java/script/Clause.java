/*
 * Holds one script clause: its index and the parameters parsed with the format that ScriptManager
 * picks from its type and index.
 */
package script;

import java.io.DataInputStream;
import java.util.Vector;

public final class Clause{
   public short index = 0;
   public byte type = 0;
   public Vector values = null;
   
   public Clause(byte clause_type){
      type = clause_type;
   }
   
   
   public final void load(DataInputStream dis)throws Exception{
      index = dis.readShort();
      values = new Vector();
      
      // An unknown type or an out-of-range index gives null, and readParams then reads nothing,
      // leaving values empty.
      byte[] pFormat = ScriptManager.getFormat(type,index);
      ScriptManager.readParams(values,dis,pFormat);
   }
   
   
   public final void release(){
      if(values != null){
         values.removeAllElements();
         values = null;
      }
   }
   
}
