/*
 * Runs a resumable list of actions against a GameWorld once its conditions pass. The first call to
 * run checks every condition through checkFlag, then sends the actions through onCommand in order,
 * pausing whenever the target stops being ready and resuming later from the saved position.
 */
package script;

import com.GameWorld;
import java.io.DataInputStream;

public final class Sequence{
   public Clause[] conditions = null;
   public Clause[] actions = null;
   
   /**
    * -1 means the conditions are still unchecked; otherwise it is the index of the next action to
    * send.
    */
   private short position = -1;
   
   public Sequence(){}
   
   public final void load(DataInputStream dis)throws Exception{
      int iLoop; //INDICES
      
      short cond_len = dis.readShort();
      conditions = new Clause[cond_len];
      for(iLoop=0;iLoop<conditions.length;++iLoop){
         conditions[iLoop] = new Clause((byte)1);
         conditions[iLoop].load(dis);
      }
      
      short actn_len = dis.readShort();
      actions = new Clause[actn_len];
      for(iLoop=0;iLoop<actions.length;++iLoop){
         actions[iLoop] = new Clause((byte)2);
         actions[iLoop].load(dis);
      }
   }
   
   
   public final void release(){
      int iLoop; //INDICES
      
      if(conditions != null){
         for(iLoop=0;iLoop<conditions.length;++iLoop){
            conditions[iLoop].release();
            conditions[iLoop] = null;
         }
         conditions = null;
      }
      if(actions != null){
         for(iLoop=0;iLoop<actions.length;++iLoop){
            actions[iLoop].release();
            actions[iLoop] = null;
         }
         actions = null;
      }
   }
   
   
   public final boolean run(GameWorld target){
      int iLoop;
      
      //Check if the target is not ready for new commands
      if(!target.isReady()){
         return false;
      }
      
      //Check if we are starting from the very beginning
      if(position < 0){
         //Check for condition failure
         for(iLoop=0;iLoop<conditions.length;++iLoop){
            Clause clause = conditions[iLoop];
            if(!target.checkFlag(clause.index,clause.values)){
               // A failed condition returns true, so the caller counts this sequence as done and
               // no action runs.
               return true;
            }
         }
         position = 0;
      }
      
      //Absorb action commands
      for(iLoop=position;iLoop<actions.length;++iLoop){
         Clause action = actions[iLoop];
         target.onCommand(action.index,action.values);
         // Advanced before the readiness check, so a paused run never repeats an action: with
         // three actions, if the second leaves the target busy, position is 2 and the next run
         // starts with the third.
         ++position;
         
         if(!target.isReady()){
            return false;
         }
      }
      
      //Return to the beginning
      position = -1;
      return true;
   }
   
}
