package script;

import com.GameWorld;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

//Control class for script usage

public final class ScriptManager{
   //Command list, loaded from the script file
   public static int[] codes = null;
   
   //String values stored within the *.bin file
   public static String[] strings = null;
   
   //The various parameter types and parameter excess data required for various script commands
   public static byte[][] formats0  = null;
   public static byte[][] formats1  = null;
   public static byte[][] formats2  = null;
   
   //Script sections +++ populated during load() and only cleared upon unload()
   public static SectionTable sections = null;
   
   //Triggers loaded from the binary +++ only released upon unload()
   private static Trigger[] triggers = null;
   
   //Flag which determines if trigger bytecode should be loaded from
   //the binary file, or from seperate files within the resources
   public static boolean fromResources = false;
   
   //Byte length of each trigger's data within the combined file.
   //Required so we can skip triggers that are not loaded
   private static int[] offsets = null;
   
   //The current target for running scripts
   private static GameWorld target = null;
   //The current trigger being run
   private static Trigger activeTrigger = null;
   
   private ScriptManager(){}
   
   //---STATIC FUNCTIONS---
   
   private static byte[][] readFormats(DataInputStream dis)throws Exception{
      int iLoop,jLoop; //INDICES
      
      short grp_len = dis.readShort();
      byte[][] strFormatGroups = new byte[grp_len][];
      for(iLoop=0;iLoop<grp_len;++iLoop){
         short fmt_len = dis.readShort();
         strFormatGroups[iLoop] = new byte[fmt_len];
         for(jLoop=0;jLoop<fmt_len;++jLoop){
            strFormatGroups[iLoop][jLoop] = dis.readByte();
         }
      }
      
      return strFormatGroups;
   }
   
   
   //Opens and loads data from the binary file
   public static final boolean load(){
      int iLoop; //INDICES
      
      //Filenames of the chunk binaries which we need to load
      String filename = "/res/script/script.bin";
      
      //Create the inputstream reference used to read the file
      DataInputStream dis = null;
      
      try{
         //Open the script file
         dis = new DataInputStream(Runtime.getRuntime().getClass().getResourceAsStream(filename));
         
         //Load all of the commands, parameter formats, and strings
         short code_len = dis.readShort();
         codes = new int[code_len];
         for(iLoop=0;iLoop<code_len;++iLoop){
            codes[iLoop] = dis.readInt();
         }
         
         short str_len = dis.readShort();
         strings = new String[str_len];
         for(iLoop=0;iLoop<str_len;++iLoop){
            strings[iLoop] = dis.readUTF();
         }
         
         // The order must match the file. formats0 serves trigger conditions, formats1 serves
         // trigger actions and sequence conditions, formats2 serves sequence actions.
         formats0 = readFormats(dis);
         formats1 = readFormats(dis);
         formats2 = readFormats(dis);
         
         //Load all of the section information
         sections = new SectionTable();
         sections.load(dis);
         
         //Now for the triggers...
         fromResources = dis.readBoolean();
         
         //Load the list of triggers
         short trig_len = dis.readShort();
         triggers = new Trigger[trig_len];
         for(iLoop=0;iLoop<trig_len;++iLoop){
            triggers[iLoop] = new Trigger();
            triggers[iLoop].load(dis);
         }
         
         //Load the list of trigger data lengths for bytecode
         if(!fromResources){
            // Each entry is the byte length of one trigger's data in te_all.bin. loadTriggers uses
            // it to skip unselected triggers.
            offsets = new int[trig_len];
            for(iLoop=0;iLoop<trig_len;++iLoop){
               offsets[iLoop] = dis.readInt();
            }
         }
         
         return true;
         
      }catch(Exception exc){
         System.out.println("[loadScripts: "+filename+" error "+exc+"]");
         return false;
      }finally{
         //Close the inputstream
         if(dis != null){
            try{
               dis.close();
            }catch(IOException exc2){
               //Do NOTHING
            }
         }
      }
   }
   
   
   //Loads the sequence data for each selected trigger
   public static final void loadTriggers(byte[] ids,boolean enabledOnly){
      int iLoop,jLoop; //INDICES
      
      if(triggers == null){
         // Before load there is nothing to read.
         return;
      }
      
      //Create the inputstream reference used to read the file
      String filename;
      String prefix = "te";
      DataInputStream dis = null;
      
      try{
         //Open combined bytecode file if specified
         if(!fromResources){
            filename = "/res/script/" + prefix + "_all.bin";
            dis = new DataInputStream(Runtime.getRuntime().getClass().getResourceAsStream(filename));
         }
         
         //Go through all opened triggers
         for(iLoop=0;iLoop<triggers.length;++iLoop){
            boolean doLoad = true;
            
            //Check to ensure that the trigger is one of the specific ones desired
            if(ids != null){
               doLoad = false;
               for(jLoop=0;jLoop<ids.length;++jLoop){
                  // ids are matched against array positions, which equal trigger ids when
                  // numbering started at 0.
                  if(ids[jLoop] == iLoop){
                     doLoad = true;
                     break;
                  }
               }
            }
            
            //Make sure that the trigger is set initially to be loaded
            if(doLoad && enabledOnly){
               if(!triggers[iLoop].enabled){
                  doLoad = false;
               }
            }
            
            //Skip over all unneeded trigger data
            if(fromResources){
               if(!doLoad){
                  continue;
               }
            }else{
               if(!doLoad){
                  // This advances past the trigger's data without parsing it.
                  dis.readFully(new byte[offsets[iLoop]]);
                  continue;
               }
            }
            
            triggers[iLoop].loadSequences(dis);
         }
         
      }catch(Exception exc){
         // A failure stops loading the remaining triggers. Triggers already loaded keep their
         // sequences.
         return;
      }finally{
         //Close the inputstream
         if(dis != null){
            try{
               dis.close();
            }catch(IOException exc2){
               //Do NOTHING
            }
         }
      }
   }
   
   
   //Releases all data stored within the binary file, ready to load a new script if need be
   public static final void unload(){
      int iLoop; //INDICES
      
      //Reset the commands, parameter formats, and strings
      codes = null;
      strings = null;
      formats0 = null;
      formats1 = null;
      formats2 = null;
      
      //Unload all of the section information
      if(sections != null){
         sections.release();
         sections = null;
      }
      
      //Reset all of the triggers
      if(triggers != null){
         for(iLoop=0;iLoop<triggers.length;++iLoop){
            if(triggers[iLoop] != null){
               triggers[iLoop].release();
               triggers[iLoop] = null;
            }
         }
         triggers = null;
      }
      
      //Reset the next trigger id
      Trigger.nextId = 0;
   }
   
   //Target wrapper
   public static final void setTarget(GameWorld new_target){
      target = new_target;
   }
   
   
   /**
    * Returns false while the active trigger is waiting on the target. Returns true once it
    * finishes or when nothing is active.
    */
   public static final boolean update(){
      if(target != null){
         if(activeTrigger != null){
            if(!activeTrigger.runSequences(target)){
               return false;
            }else{
               activeTrigger = null;
            }
         }
      }
      
      return true;
   }
   
   //Start Activator
   public static final boolean start(int script_index,Vector val_params){
      boolean isStart = false;
      int iLoop; //INDICES
      
      //Check for valid parameters
      if(val_params == null || script_index < 0 || script_index >= formats0.length){
         return false;
      }
      if(formats0[script_index].length != val_params.size()){
         return false;
      }
      
      //Try to start a trigger
      for(iLoop=0;iLoop<triggers.length;++iLoop){
         Trigger trigger = triggers[iLoop];
         if(trigger.tryStart(target,script_index,val_params)){
            activeTrigger = trigger;
            isStart = true;
            break;
         }
      }
      
      // A trigger left active from an earlier call also runs one step here, even when none started
      // now.
      if(activeTrigger != null){
         //Process trigger
         activeTrigger.runSequences(target);
         return isStart;
      }
      
      return isStart;
   }
   
   
   /**
    * Types 0, 1 and 2 select formats0, formats1 and formats2. Any other type, or an out-of-range
    * index, yields null.
    */
   static final byte[] getFormat(byte clause_type,short clause_index){
      byte[][] format_groups = null;
      
      switch(clause_type){
         case 0:{
            format_groups = formats0;
            break;
         }
         
         case 1:{
            format_groups = formats1;
            break;
         }
         
         case 2:{
            format_groups = formats2;
            break;
         }
      }
      
      if(format_groups == null || clause_index < 0 || clause_index >= format_groups.length){
         System.out.println("error in getPramFormat_Function");
         return null;
      }
      
      return format_groups[clause_index];
   }
   
   public static final void readParams(Vector cParts,DataInputStream dis,byte[] pFormat)throws Exception{
      // Any null argument reads nothing and leaves cParts unchanged.
      if(cParts == null || dis == null || pFormat == null){
         return;
      }
      
      //Read in all of the parameters
      int iLoop; //INDICES
      
      // Types 0, 2, 3 and 4 read a 4-byte int stored as Integer, and type 1 reads a UTF string.
      // Other types consume no bytes and add no value, so values can be fewer than format entries.
      for(iLoop=0;iLoop<pFormat.length;++iLoop){
         switch(pFormat[iLoop]){
            case 0:
            case 2:
            case 3:
            case 4:{
               int vali = dis.readInt();
               cParts.addElement(new Integer(vali));
            }break;
            
            case 1:{
               cParts.addElement(dis.readUTF());
            }break;
            
            default:{
               
            }break;
         }
      }
   }
}
