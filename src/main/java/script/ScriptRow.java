/*
 * Reads one row of parameter values using its owning section's format bytes, so that section's
 * data must be filled before load runs.
 */
package script;

import java.io.DataInputStream;
import java.util.Vector;

public final class ScriptRow{
   ScriptSection section    = null;
   private Vector values;
   
   public ScriptRow(ScriptSection sect){
      section = sect;
   }
   
   public final void load(DataInputStream dis)throws Exception{
      values = new Vector();
      ScriptManager.readParams(values,dis,section.data);
   }
   
   public final void release(){
      section = null;
      if(values != null){
         values.removeAllElements();
         values = null;
      }
   }
   
}
