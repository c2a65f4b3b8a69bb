package script;

import java.io.DataInputStream;

/**
 * Sections are read back to back from the shared stream. Each one consumes exactly its own bytes,
 * so file order must be kept.
 */
public final class SectionTable{
   private ScriptSection[] sections = null;
    
   public SectionTable(){}
   
   //Load the information stored in binary form from the given DataInputStream
   public final void load(DataInputStream dis)throws Exception{
      int iLoop;
      
      //Load all of the sections from the data
      short sec_len = dis.readShort();
      sections = new ScriptSection[sec_len];
      for(iLoop=0;iLoop<sections.length;++iLoop){
         sections[iLoop] = new ScriptSection();
         sections[iLoop].load(dis);
      }
   }
   
   public final void release(){
      int iLoop;
      if(sections != null){
         for(iLoop=0;iLoop<sections.length;++iLoop){
            // clear releases each row before the section reference is dropped.
            sections[iLoop].clear();
            sections[iLoop] = null;
         }
         sections = null;
      }
   }
   
}
