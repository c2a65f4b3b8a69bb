package script;

import com.GameWorld;
import java.io.DataInputStream;
import java.util.Vector;

/**
 * A trigger starts when one of its type-0 conditions matches a started script index and values.
 * Its sequences then run in order, possibly across several update calls.
 */
public final class Trigger{
   public boolean enabled = false;
   public Clause[] conditions = null;
   public Clause[] actions = null;
   public Sequence[] sequences = null;
   
   //Trigger id, assigned in load order
   public short id = 0;
   /**
    * This counter is shared by all triggers and reset only by ScriptManager.unload. Ids equal
    * array positions only when all triggers load once after an unload.
    */
   public static short nextId = 0;
   
   /**
    * This is static, so one run position is shared by all triggers and only one can be mid-run. -1
    * means nothing is running.
    */
   private static int runIndex = -1;
   
   public Trigger(){}
   
   public final void load(DataInputStream dis)throws Exception{
      int iLoop; //INDICES
      
      //The next global trigger id is assigned
      id = nextId;
      ++nextId;
      
      //Determine if this trigger is initially enabled or disabled
      enabled = dis.readBoolean();
      
      //Load the list of conditions
      short cond_len = dis.readShort();
      conditions = new Clause[cond_len];
      for(iLoop=0;iLoop<cond_len;++iLoop){
         // The clause type picks the format group: conditions read with formats0, actions with
         // formats1.
         conditions[iLoop] = new Clause((byte)0);
         conditions[iLoop].load(dis);
      }
      
      //Load the list of actions
      short actn_len = dis.readShort();
      actions = new Clause[actn_len];
      for(iLoop=0;iLoop<actn_len;++iLoop){
         actions[iLoop] = new Clause((byte)1);
         actions[iLoop].load(dis);
      }
   }
   
   
   final void loadSequences(DataInputStream dis){
      int iLoop; //INDICES
      
      try{
         //Create the inputstream for this trigger
         String filename;
         // With per-trigger files the passed stream is replaced. Otherwise dis must already sit at
         // this trigger's data in the combined file.
         if(ScriptManager.fromResources){
            filename = "/res/script/te_" + id + ".bin";
            dis = new DataInputStream(Runtime.getRuntime().getClass().getResourceAsStream(filename));
         }
         
         //Load the list of sequences
         short seq_len = dis.readShort();
         sequences = new Sequence[seq_len];
         for(iLoop=0;iLoop<seq_len;++iLoop){
            sequences[iLoop] = new Sequence();
            sequences[iLoop].load(dis);
         }
         
      }catch(Exception exc){
         // A read failure leaves sequences partly filled, and the caller is not told.
         return;
      }finally{
         //Close the inputstream
         if(ScriptManager.fromResources && dis != null){
            try{
               dis.close();
            }catch(Exception exc2){
               //Do NOTHING
            }
         }
      }
   }
   
   
   public final void releaseSequences(){
      if(sequences != null){
         for(int iLoop=0;iLoop<sequences.length;++iLoop){
            if(sequences[iLoop] != null){
               sequences[iLoop].release();
               sequences[iLoop] = null;
            }
         }
         sequences = null;
      }
   }
   
   
   public final void release(){
      if(conditions != null){
         for(int iLoop=0;iLoop<conditions.length;++iLoop){
            if(conditions[iLoop] != null){
               conditions[iLoop].release();
               conditions[iLoop] = null;
            }
         }
         conditions = null;
      }
      
      if(actions != null){
         for(int iLoop=0;iLoop<actions.length;++iLoop){
            if(actions[iLoop] != null){
               actions[iLoop].release();
               actions[iLoop] = null;
            }
         }
         actions = null;
      }
      
      if(sequences != null){
         for(int iLoop=0;iLoop<sequences.length;++iLoop){
            if(sequences[iLoop] != null){
               sequences[iLoop].release();
               sequences[iLoop] = null;
            }
         }
         sequences = null;
      }
   }
   
   
   public final boolean runSequences(GameWorld target){
      //Check if this trigger is completely done
      if(runIndex<0 || sequences == null || runIndex>=sequences.length || sequences[runIndex] == null){
         // Nothing left to run counts as finished and clears the position.
         runIndex = -1;
         return true;
      }
      
      //Run the current sequence
      if(!sequences[runIndex].run(target)){
         // The current sequence is waiting on the target and resumes at the same index on the next
         // call.
         return false;
      }
      
      //Run all subsequent sequences
      int iLoop;
      // The current sequence finished, so the following ones run in this same call. Null entries
      // are skipped.
      ++runIndex;
      for(iLoop=runIndex;iLoop<sequences.length;++iLoop){
         if(sequences[iLoop]==null){
            continue;
         }
         
         if(!sequences[iLoop].run(target)){
            runIndex = iLoop;
            return false;
         }
      }
      
      //Trigger sequence completely finished, release sequences
      runIndex = -1;
      // Sequences are dropped after a full run, so the next tryStart reloads them.
      releaseSequences();
      
      return true;
   }
   
   
   //Checks the clauses of this trigger with the script index and value params
   public final boolean tryStart(GameWorld target,int script_index,Vector val_params){
      int iLoop,jLoop; //INDICES
      
      //Check for valid parameters
      if(val_params == null || script_index < 0 || script_index >= ScriptManager.formats0.length){
         return false;
      }
      // The number of values must equal the format length for this script index.
      if(val_params.size() != ScriptManager.formats0[script_index].length){
         return false;
      }
      
      //Try to match the condition clauses of this trigger
      boolean isStart = false;
      for(iLoop=0;iLoop<conditions.length;++iLoop){
         Clause condi = conditions[iLoop];
         if(condi.index != script_index || condi.values == null || condi.values.size() != val_params.size()){
            continue;
         }
         
         // isStart is set only when the last value also matches. An empty val_params never runs
         // this loop, so it never matches.
         for(jLoop=0;jLoop<val_params.size();++jLoop){
            if(!condi.values.elementAt(jLoop).equals(val_params.elementAt(jLoop))){
               break;
            }else if(jLoop == val_params.size()-1){
               isStart = true;
            }
         }
         
         if(isStart){
            break;
         }
      }
      if(!isStart){
         return false;
      }
      
      //Check if the trigger can actually be started
      if(!checkClauses(target,actions)){
         return false;
      }
      
      //If sequence data is not loaded yet, then load it
      if(sequences == null){
         // This reloads only this trigger. The id is passed as a byte and compared with array
         // positions.
         ScriptManager.loadTriggers(new byte[]{(byte)id},false);
      }
      
      //If all tests pass, then return true
      runIndex = 0;
      return true;
   }
   
   //Determines if all the clauses in the given conditions list are true
   public static final boolean checkClauses(GameWorld target,Clause[] conditions){
      int iLoop; //INDICES
      
      // A null target or list fails, but an empty list passes.
      if(target == null || conditions == null){
         return false;
      }
      
      for(iLoop=0;iLoop<conditions.length;++iLoop){
         Clause clau = conditions[iLoop];
         if(!target.checkFlag(clau.index,clau.values)){
            return false;
         }
      }
      
      return true;
   }
   
}
