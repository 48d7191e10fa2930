package cosmos.android.scrim;

import cosmos.android.dataacess.CosmosNativeObject;
import cosmos.android.dataacess.CosmosObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The script processor that every evaluator receives. It holds the processor's own variables and
 * the namespaces added to it, and finds script functions, by lower-case name, in one registry
 * shared by all processors. The syntax is the subclass's: it parses nothing into fields, so one
 * processor may run on several threads at once and functions may call evaluate for their own
 * arguments.
 */
public abstract class ScrBaseProc {
	private static FnRegistry registry;

	private final Map<String, ScrVar> vars = new HashMap<>();
	private final List<ScrNamespace> namespaces = new ArrayList<>();
	/** Set while a ScrDebugger steps through this processor's scripts. */
	ScrDebugger debugger;

	/**
	 * Evaluates code (one or more expressions) and returns the last value; Java null is a value.
	 */
	public abstract ScrVar evaluate(String code);

	/**
	 * The raw text of the index-th top-level argument in params, or "" when it is absent.
	 */
	public abstract String getParam(String params, int index);

	public static synchronized FnRegistry getRegistry() {
		if (registry == null) {
			FnRegistry reg = new FnRegistry();
			FnEval[] evals = {new BasicEval(), new StrEval(), new DateEval(), new DbEval(), new SqlEval(),
					new ListEval(), new IoEval(), new UIEval(), new SysEval(), new PhoneEval(), new MsyncEval(),
					new ServiceEval(), new BarcodeEval(), new TestEval(), new OperEval()};
			for (FnEval eval : evals) {
				eval.registerFunctions(reg);
			}
			registry = reg;
		}
		return registry;
	}

	protected ScrVar callFunction(String name, String params, String expr) {
		EvalConsumer<ScrBaseProc, String> fn = getRegistry().getProcessorMethod(name.toLowerCase());
		if (fn == null) {
			throw new RuntimeException(new ScrException("Função desconhecida " + name, expr));
		}
		ScrDebugger stepper = debugger;
		if (stepper != null) {
			stepper.step(expr);
		}
		ScrVar result = fn.accept(this, params);
		if (stepper != null) {
			stepper.evaluated(result);
		}
		return result;
	}

	public void addNamespace(ScrNamespace namespace) {
		synchronized (namespaces) {
			namespaces.add(namespace);
		}
	}

	/**
	 * A plain name is looked up in the processor's own variables, then in each namespace in the
	 * order they were added. "name.Prop.Sub" reads properties of the object held by name. Null
	 * when undefined.
	 */
	public ScrVar getVarValue(String name) {
		String[] path = name.split("\\.");
		ScrVar var = getPlainVar(path[0]);
		for (int i = 1; i < path.length && var != null; i++) {
			CosmosObject obj = var.getAsObject();
			if (obj == null) {
				return null;
			}
			var = toScrVar(obj.getValue(path[i]));
		}
		return var;
	}

	/**
	 * A plain name is set where it is already defined, otherwise in the first namespace (the
	 * form's), or in the processor's own variables when it has none. "name.Prop" sets a property of
	 * the object held by name.
	 */
	public void setVarValue(String name, ScrVar value) {
		int dot = name.lastIndexOf('.');
		if (dot > 0) {
			ScrVar owner = getVarValue(name.substring(0, dot));
			if (owner == null || owner.getAsObject() == null) {
				throw new RuntimeException(new ScrException("Objeto não definido", name));
			}
			owner.getAsObject().setValue(name.substring(dot + 1), toJava(value));
			return;
		}
		String key = name.toLowerCase();
		synchronized (vars) {
			if (vars.containsKey(key)) {
				vars.put(key, value);
				return;
			}
		}
		ScrNamespace target = null;
		synchronized (namespaces) {
			for (ScrNamespace ns : namespaces) {
				if (ns.hasVar(key)) {
					target = ns;
					break;
				}
			}
			if (target == null && !namespaces.isEmpty()) {
				target = namespaces.get(0);
			}
		}
		if (target != null) {
			target.setVarValue(key, value);
		} else {
			synchronized (vars) {
				vars.put(key, value);
			}
		}
	}

	private ScrVar getPlainVar(String name) {
		String key = name.toLowerCase();
		synchronized (vars) {
			if (vars.containsKey(key)) {
				return vars.get(key);
			}
		}
		synchronized (namespaces) {
			for (ScrNamespace ns : namespaces) {
				if (ns.hasVar(key)) {
					return ns.getVarValue(key);
				}
			}
		}
		return null;
	}

	/**
	 * Runs code on a thread of its own.
	 */
	public void evaluateInNewThread(final String code) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				evaluate(code);
			}
		}).start();
	}

	/**
	 * A property value as a script value: objects as they are, plain values as text, anything
	 * else wrapped in a CosmosNativeObject.
	 */
	static ScrVar toScrVar(Object value) {
		if (value == null || value instanceof ScrVar) {
			return (ScrVar) value;
		}
		if (value instanceof CosmosObject || value instanceof String || value instanceof Number
				|| value instanceof Boolean || value instanceof Date || value instanceof Character) {
			return new ScrVar(value);
		}
		return new ScrVar(new CosmosNativeObject(value));
	}

	private static Object toJava(ScrVar value) {
		if (value == null) {
			return null;
		}
		return value.isObject() ? value.getAsObject() : value.getAsString();
	}
}
