/*
 * Script functions that reset scheduled script alarms through ScheduleExecuteScript, using the
 * main activity from FormControl. Both ignore their parameter and return integer 0, and they can
 * be reached through registry method references or by name dispatch.
 */
package cosmos.android.scrim;

import cosmos.android.service.ScheduleExecuteScript;
import cosmos.android.ui.FormControl;

public class ServiceEval implements FnEval
{
	public void registerFunctions(FnRegistry registry)
	{
		registry.register("taskcancelscheduled", this::evaluateTaskcancelscheduled);
		registry.register("taskrefreshscheduled", this::evaluateTaskrefreshscheduled);
	}

	public ScrVar evaluateFunction(ScrBaseProc proc, String name, String param)
	{
		if (name.equals("taskcancelscheduled"))
			return evaluateTaskcancelscheduled(proc, param);
		else if (name.equals("taskrefreshscheduled"))
			return evaluateTaskrefreshscheduled(proc, param);
		// Names not handled here yield null.
		return null;
	}

	private ScrVar evaluateTaskcancelscheduled(ScrBaseProc proc, String param)
	{
		ScrVar result = new ScrVar(0);
		ScheduleExecuteScript.cancelAlarms(FormControl.getMainActivity());
		return result;
	}

	private ScrVar evaluateTaskrefreshscheduled(ScrBaseProc proc, String param)
	{
		ScrVar result = new ScrVar(0);
		// Cancel runs before config, so earlier alarms are cleared first.
		ScheduleExecuteScript.cancelAlarms(FormControl.getMainActivity());
		ScheduleExecuteScript.configAlarms(FormControl.getMainActivity());
		return result;
	}
}
