/*
 * Exposes the mobile sync engine to scripts as built-in functions such as initmsync, mslogin,
 * msget, msput and mslogout. Each handler takes the positional parameters of the script's
 * parameter expression, evaluates them, unwraps the first into the MobileSync held by a
 * CosmosNativeObject, and calls one sync operation. initmsync has to run first, because it builds
 * that wrapped object and every other function takes it as its first argument. Most failures
 * inside sync calls are caught and come back to the script as false, 0 or null instead of being
 * thrown.
 */
package cosmos.android.scrim;

import android.util.Log;

import cosmos.android.dataacess.CosmosNativeObject;
import cosmos.android.dataacess.CosmosObject;
import cosmos.android.msync.MSyncMessage;
import cosmos.android.msync.MSyncProgressPanel;
import cosmos.android.msync.MobileSync;
import cosmos.android.msync.MobileSyncException;
import cosmos.android.ui.CosmosBaseForm;

import java.io.File;
import java.io.IOException;

/**
 * Holds no fields, so one instance can serve any number of scripts; all sync state lives in the
 * MobileSync object the script passes in.
 */
public class MsyncEval implements FnEval {
    @Override
    public void registerFunctions(FnRegistry registry) {
        // Maps each script name to a handler. The same nineteen names are also matched by
        // evaluateFunction, so a new function must be added in both places to be reachable by
        // either path.
        registry.register("finalizemsync", this::evaluateFinalizemsync);
        registry.register("initmsync", this::evaluateInitmsync);
        registry.register("msconvertpdbs", this::evaluateMsconvertpdbs);
        registry.register("mscustomcmd", this::evaluateMscustomcmd);
        registry.register("msdel", this::evaluateMsdel);
        registry.register("msgeneratepdb", this::evaluateMsgeneratepdb);
        registry.register("msget", this::evaluateMsget);
        registry.register("msgetall", this::evaluateMsgetall);
        registry.register("msgetallmail", this::evaluateMsgetallmail);
        registry.register("msgetmail", this::evaluateMsgetmail);
        registry.register("mslogin", this::evaluateMslogin);
        registry.register("mslogout", this::evaluateMslogout);
        registry.register("msput", this::evaluateMsput);
        registry.register("msputall", this::evaluateMsputall);
        registry.register("msreadfloat", this::evaluateMsreadfloat);
        registry.register("msreadint", this::evaluateMsreadint);
        registry.register("msreadline", this::evaluateMsreadline);
        registry.register("msreadstring", this::evaluateMsreadstring);
        registry.register("mswritestr", this::evaluateMswritestr);
    }

	@Override
	public ScrVar evaluateFunction(ScrBaseProc script, String name, String paramExpr) {
		// Uses exact, case-sensitive String.equals comparisons tried in order. A name must match
		// the lower-case spelling used here.
		if (name.equals("finalizemsync"))
			return evaluateFinalizemsync(script, paramExpr);
		if (name.equals("initmsync"))
			return evaluateInitmsync(script, paramExpr);
		if (name.equals("msconvertpdbs"))
			return evaluateMsconvertpdbs(script, paramExpr);
		if (name.equals("mscustomcmd"))
			return evaluateMscustomcmd(script, paramExpr);
		if (name.equals("msdel"))
			return evaluateMsdel(script, paramExpr);
		if (name.equals("msgeneratepdb"))
			return evaluateMsgeneratepdb(script, paramExpr);
		if (name.equals("msget"))
			return evaluateMsget(script, paramExpr);
		if (name.equals("msgetall"))
			return evaluateMsgetall(script, paramExpr);
		if (name.equals("msgetallmail"))
			return evaluateMsgetallmail(script, paramExpr);
		if (name.equals("msgetmail"))
			return evaluateMsgetmail(script, paramExpr);
		if (name.equals("mslogin"))
			return evaluateMslogin(script, paramExpr);
		if (name.equals("mslogout"))
			return evaluateMslogout(script, paramExpr);
		if (name.equals("msput"))
			return evaluateMsput(script, paramExpr);
		if (name.equals("msputall"))
			return evaluateMsputall(script, paramExpr);
		if (name.equals("msreadfloat"))
			return evaluateMsreadfloat(script, paramExpr);
		if (name.equals("msreadint"))
			return evaluateMsreadint(script, paramExpr);
		if (name.equals("msreadline"))
			return evaluateMsreadline(script, paramExpr);
		if (name.equals("msreadstring"))
			return evaluateMsreadstring(script, paramExpr);
		if (name.equals("mswritestr"))
			return evaluateMswritestr(script, paramExpr);



		// An unknown name gives null. Known names give a ScrVar, except msgetmail and the four
		// msread functions, which can also return null when arguments are missing or the call
		// fails.
		return null;
	}

	/**
	 * Returns true only when the listener can be cast to MSyncProgressPanel and detached. A
	 * missing argument returns false without evaluating anything.
	 */
	private ScrVar evaluateFinalizemsync(ScrBaseProc script, String paramExpr) {
		ScrVar result = new ScrVar(false);
		String s = script.getParam(paramExpr, 0);
		if (!s.equals("")) {
			ScrVar var = script.evaluate(s);
			CosmosObject o = var.getAsObject();
			// The cast chain expects the value created by initmsync. Any other value throws
			// ClassCastException outside the try block, and the same holds for every handler
			// below.
			MobileSync mSync = (MobileSync) ((CosmosNativeObject)o).getNativeObject();
			try {
				((MSyncProgressPanel)mSync.getListener()).detach();
				result.setAsBoolean(true);
			}
			catch (Exception e)	{  }			
		}
		return result;
	}

	// Function initmsync(CosmosForm form)
	// Returns: CosmosNativeObject
	private ScrVar evaluateInitmsync(ScrBaseProc script, String paramExpr) {
		// Stays null when no form argument is given, so the sync object then gets a null listener
		// and no progress panel is attached.
		MSyncProgressPanel listener = null;
		String form = script.getParam(paramExpr, 0);
		if (!form.equals("")) {
			ScrVar c = script.evaluate(form);
			CosmosObject o = c.getAsObject();
			CosmosBaseForm f = (CosmosBaseForm) ((CosmosNativeObject)o).getNativeObject();
			listener = MSyncProgressPanel.createInUiThread(f);
			listener.attachTo(f);
		}
		MobileSync mSync = MobileSync.getInstance();		
		// Errors are cleared before the configs load, so errors recorded by an earlier run are not
		// reported for this one.
		mSync.clearErrors();		
		mSync.setListener(listener);
		mSync.loadConfigs();
		// The returned wrapper is the mspobj that every other ms function expects as its first
		// parameter.
		return new ScrVar(new CosmosNativeObject(mSync));
	}

	//
	// function msconvertpdbs(mspobj)
	// returns bool
	private ScrVar evaluateMsconvertpdbs(ScrBaseProc script, String paramExpr) {
		ScrVar result = new ScrVar(false);
		String s = script.getParam(paramExpr, 0);
		if (!s.equals("")) {
			ScrVar var = script.evaluate(s);
			CosmosObject o = var.getAsObject();
			MobileSync mSync = (MobileSync) ((CosmosNativeObject)o).getNativeObject();
			try {
				// Converts from the directory returned by getLocalPctohh, the same directory msget
				// and msgetall pass to their downloads.
				mSync.convertPdbsToSql(mSync.getLocalPctohh());
				result.setAsBoolean(true);
			}
			catch (Exception e) {
					// Records this message and code through setLastErrorIfNotSetted before false
					// is returned, so the script can inspect the failure afterwards.
					mSync.setLastErrorIfNotSetted("Erro convertendo PDBs", 5635);
                    SysParams sysParams = SysParams.getInstance();
                    // The exception class, message and stack trace are written only when debug
                    // mode is on. Otherwise the failure is visible only through the recorded
                    // error.
                    if (sysParams.DebugMode) {
                        Log.e("COSMOS_DEBUG", e.getClass().getName() + ": " + e.getMessage());
                        e.printStackTrace();
                    }
			}
		}
		return result;
	}

	//
	// function mscustomcmd(mspobj,String CustomCmd)
	// returns bool
	private ScrVar evaluateMscustomcmd(ScrBaseProc script, String paramExpr) {
		// Both the sync object and the command string are required; a missing one returns false
		// without sending anything.
		ScrVar result = new ScrVar(false);
		CosmosObject obj = null;
		String s = script.getParam(paramExpr, 0);
		if (!s.equals("")) {
			ScrVar var = script.evaluate(s);
			CosmosObject o = var.getAsObject();
			MobileSync mSync = (MobileSync) ((CosmosNativeObject)o).getNativeObject();
			s = script.getParam(paramExpr, 1);
			if (!s.equals("")) {
				var = script.evaluate(s);
				String customCmd = var.getAsString();
				s = script.getParam(paramExpr, 2);
				if (!s.equals("")) {
					// The third argument is optional, so obj stays null when it is omitted and
					// sendCustomCmd receives null.
					obj = script.evaluate(s).getAsObject();
				}
				try {
					mSync.sendCustomCmd(customCmd, obj);
					result.setAsBoolean(true);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (MobileSyncException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	//
	// function msdel(mspobj, string RemoteDir, string FileRemov)
	// returns bool
	private ScrVar evaluateMsdel(ScrBaseProc script, String paramExpr) {
		// All three arguments are required; if any is missing the server is not contacted and the
		// script gets false.
		ScrVar result = new ScrVar(false);
		String s = script.getParam(paramExpr, 0);
		if (!s.equals("")) {
			ScrVar var = script.evaluate(s);
			CosmosObject o = var.getAsObject();
			MobileSync mSync = (MobileSync) ((CosmosNativeObject)o).getNativeObject();
			s = script.getParam(paramExpr, 1);
			if (!s.equals("")) {
				var = script.evaluate(s);
				String remoteDir = var.getAsString();
				s = script.getParam(paramExpr, 2);
				if (!s.equals("")) {
					var = script.evaluate(s);
					String remFile = var.getAsString();
					try {
						mSync.deleteFile(remoteDir, remFile);
						result.setAsBoolean(true);
					} catch (Exception e) {
					}
				}
			}
		}
		return result;
	}
	
	//
	// function msgeneratepdb(mspobj, string file, bool generateSids, bool force, string customPattern)
	// returns bool
	private ScrVar evaluateMsgeneratepdb(ScrBaseProc script, String paramExpr) {
		ScrVar result = new ScrVar(false);
		String s = script.getParam(paramExpr, 0);
		if (!s.equals("")) {
			ScrVar var = script.evaluate(s);
			CosmosObject o = var.getAsObject();
			MobileSync mSync = (MobileSync) ((CosmosNativeObject)o).getNativeObject();
			s = script.getParam(paramExpr, 1);
			if (!s.equals("")) {
				var = script.evaluate(s);
				String table = var.getAsString();
				// Defaults used when optional arguments are omitted: no sids, no forcing, and an
				// empty pattern.
				boolean generateSids = false;
				boolean force = false;
				String customPattern = "";
				s = script.getParam(paramExpr, 2);
				if (!s.equals("")) {
					var = script.evaluate(s);
					generateSids = var.getAsBoolean();
				}
				s = script.getParam(paramExpr, 3);
				if (!s.equals("")) {
					var = script.evaluate(s);
					force = var.getAsBoolean();
				}
				s = script.getParam(paramExpr, 4);
				if (!s.equals("")) {
					var = script.evaluate(s);
					customPattern = var.getAsString();
				}
				
				// Generate only when forced or when there is data to send
				if (force || mSync.verifyDataSend(table, generateSids, customPattern)) {
					try {
						// With sids the file name gets '#' before the extension. For example,
						// table CLIENT becomes <hhtopc>/CLIENT#.pdb with sids and
						// <hhtopc>/CLIENT.pdb without.
						String extension = generateSids ? "#" : "";
						// Writes into the directory returned by getLocalHhtopc, which is the
						// directory msput and msputall read local files from.
						mSync.convertTableToPdb(table, mSync.getLocalHhtopc() + "/" + table + extension + ".pdb", generateSids, customPattern);
						mSync.verifyDataSend(table, generateSids, customPattern);
						result.setAsBoolean(true);
					} catch (Exception e) {
                        e.printStackTrace();
					}
				} else {
					// Nothing to send and no forcing counts as success, so the script can go on
					// without a file having been written.
					result.setAsBoolean(true);
				}
			}
		}
		return result;
	}

	//
	// function msgetallmail(mspobj, Pattern, LocalDir)
	// returns int
	private ScrVar evaluateMsgetallmail(ScrBaseProc script, String paramExpr) {
		// Starts at 0, so missing arguments, a swallowed exception and a server reporting no mail
		// all give the same result.
		ScrVar result = new ScrVar(0);
		String s = script.getParam(paramExpr, 0);
		if (!s.equals("")) {
			ScrVar var = script.evaluate(s);
			CosmosObject o = var.getAsObject();
			MobileSync mSync = (MobileSync) ((CosmosNativeObject)o).getNativeObject();
			s = script.getParam(paramExpr, 1);
			if (!s.equals("")) {
				var = script.evaluate(s);
				String mailSpec = var.getAsString();
				s = script.getParam(paramExpr, 2);
				if (!s.equals("")) {
					var = script.evaluate(s);
					String localDir = var.getAsString();
					try {
						result.setAsInteger(mSync.getAllMail(mailSpec, localDir));
					} catch (Exception e)
					{
					}
				}
			}
		}
		return result;
	}

	//
	// function msgetmail(mspobj, Mensagem, Local)
	// returns message
	private ScrVar evaluateMsgetmail(ScrBaseProc script, String paramExpr) {
		// Unlike the boolean functions, missing arguments or a failed download give null instead
		// of a false ScrVar.
		String s = script.getParam(paramExpr, 0);
		if (!s.equals("")) {
			ScrVar var = script.evaluate(s);
			CosmosObject o = var.getAsObject();
			MobileSync mSync = (MobileSync) ((CosmosNativeObject)o).getNativeObject();
			s = script.getParam(paramExpr, 1);
			if (!s.equals("")) {
				var = script.evaluate(s);
				String mailName = var.getAsString();
				s = script.getParam(paramExpr, 2);
				if (!s.equals("")) {
					var = script.evaluate(s);
					String localDir = var.getAsString();
					try {
						MSyncMessage msg= mSync.getMail(mailName, localDir);						
						return new ScrVar(msg);
					} catch (Exception e)
					{
					}
				}
			}
		}
		return null;
	}

	//
	// function msget(mspobj, FileRemote, LocalDir)
	// returns bool
	private ScrVar evaluateMsget(ScrBaseProc script, String paramExpr) {
		ScrVar result = new ScrVar(false);
		String s = script.getParam(paramExpr, 0);
		if (!s.equals("")) {
			ScrVar var = script.evaluate(s);
			CosmosObject o = var.getAsObject();
			MobileSync mSync = (MobileSync) ((CosmosNativeObject)o).getNativeObject();
			s = script.getParam(paramExpr, 1);
			if (!s.equals("")) {
				var = script.evaluate(s);
				String remoteFile = var.getAsString();
				s = script.getParam(paramExpr, 2);
				if (!s.equals("")) {
					var = script.evaluate(s);
					String localDir = var.getAsString();
					try {
						// The third argument passes the directory from getLocalPctohh to getFile
						// along with the script-supplied localDir.
						mSync.getFile(remoteFile, localDir, mSync.getLocalPctohh());
						result.setAsBoolean(true);
					} catch (Exception e)
					{
					}
				}
			}
		}
		return result;
	}

	//
	// function msgetall(mspobj, MaskFile)
	// returns bool
	private ScrVar evaluateMsgetall(ScrBaseProc script, String paramExpr) {
		ScrVar result = new ScrVar(false);
		String s = script.getParam(paramExpr, 0);
		if (!s.equals("")) {
			ScrVar var = script.evaluate(s);
			CosmosObject o = var.getAsObject();
			MobileSync mSync = (MobileSync) ((CosmosNativeObject)o).getNativeObject();
			s = script.getParam(paramExpr, 1);
			if (!s.equals("")) {
				var = script.evaluate(s);
				String maskFile = var.getAsString();
				try {
					// maskFile is passed straight to getAllFiles, which downloads into the
					// getLocalPctohh directory; an empty mask argument returns false before any
					// request.
					mSync.getAllFiles(maskFile, mSync.getLocalPctohh());
					result.setAsBoolean(true);
				} catch (Exception e) {
                    SysParams sysParams = SysParams.getInstance();
                    if (sysParams.DebugMode) {
                        Log.e("COSMOS_DEBUG", e.getClass().getName() + ": " + e.getMessage());
                        e.printStackTrace();
                    }
				}
			}
		}
		return result;
	}

	//
	// function mslogin(mspobj, Login, Password, WorkstationDescription)
	// returns bool
	private ScrVar evaluateMslogin(ScrBaseProc script, String paramExpr) {
		ScrVar result = new ScrVar(false);
		String s = script.getParam(paramExpr, 0);
		if (!s.equals("")) {
			ScrVar var = script.evaluate(s);
			CosmosObject o = var.getAsObject();
			MobileSync mSync = (MobileSync) ((CosmosNativeObject)o).getNativeObject();
			s = script.getParam(paramExpr, 1);
			if (!s.equals("")) {
				var = script.evaluate(s);
				String login = var.getAsString();
				s = script.getParam(paramExpr, 2);
				if (!s.equals("")) {
					var = script.evaluate(s);
					String password = var.getAsString();
					s = script.getParam(paramExpr, 3);
					// Default workstation description used when the fourth argument is omitted.
					String wdesc = "Teste de conex\u00e3o";
					if (!s.equals("")) {
						var = script.evaluate(s);
						wdesc = var.getAsString();
					}
					try {
						// connect must succeed before login is tried. A failure in either step is
						// logged and gives false.
						mSync.connect();
						mSync.login(mSync.getGroup(), login, password, wdesc);
						result.setAsBoolean(true);
					} catch (Exception e) {
						// The log line includes the exception, the group and the login name, but
						// not the password.
						Log.d("COSMOS.evaluateMslogin", e.getClass().getName() + " MSLOGIN " + e.getMessage() + " GRUPO: "+mSync.getGroup()+" LOGIN: "+ login);
					}
				}
			}
		}
		return result;
	}

	//
	// function mslogout(mspobj)
	// returns bool
	private ScrVar evaluateMslogout(ScrBaseProc script, String paramExpr) {
		ScrVar result = new ScrVar(false);
		String s = script.getParam(paramExpr, 0);
		if (!s.equals("")) {
			ScrVar var = script.evaluate(s);
			CosmosObject o = var.getAsObject();
			MobileSync mSync = (MobileSync) ((CosmosNativeObject)o).getNativeObject();
			try {
				// bye is sent before disconnect. If bye throws, disconnect is skipped and the
				// script gets false.
				mSync.bye();
				mSync.disconnect();
				result.setAsBoolean(true);
			} catch (Exception e) {						
			}			
		}
		return result;
	}

	//
	// function msput(mspobj, RemoteFile, LocalFile, delete)
	// returns bool
	private ScrVar evaluateMsput(ScrBaseProc script, String paramExpr) {
		ScrVar result = new ScrVar(false);
		String s = script.getParam(paramExpr, 0);
		if (!s.equals("")) {
			ScrVar var = script.evaluate(s);
			CosmosObject o = var.getAsObject();
			MobileSync mSync = (MobileSync) ((CosmosNativeObject)o).getNativeObject();
			s = script.getParam(paramExpr, 1);
			if (!s.equals("")) {
				var = script.evaluate(s);
				String remoteFile = var.getAsString();
				s = script.getParam(paramExpr, 2);
				if (!s.equals("")) {
					var = script.evaluate(s);
					String localFile = var.getAsString();
					s = script.getParam(paramExpr, 3);
					// When the fourth argument is omitted, the local file is deleted after a
					// successful upload.
					boolean delete = true;
					if (!s.equals("")) {
						var = script.evaluate(s);
						delete = var.getAsBoolean();
					}
					try {
						// Avoid fail if file doesn't exists
						File f = new File(mSync.getLocalHhtopc() + "/" + localFile);
						if (f.exists()) {
							mSync.putFile(remoteFile, mSync.getLocalHhtopc() + "/" + localFile);
							result.setAsBoolean(true);
							if (delete) {
								// Deletion runs only after putFile returns, so a failed upload
								// keeps the file. The return value of delete is not checked.
								f.delete();
							}
						} else {
							// A missing local file counts as success, which covers msgeneratepdb
							// skipping generation when there is no data to send.
							result.setAsBoolean(true); // Don't blame!
						}
					} catch (Exception e) {
					}
				}
			}
		}
		return result;
	}

	//
	// function msputall(mspobj, RemoteDir, _, bool delete)
	// returns bool
	private ScrVar evaluateMsputall(ScrBaseProc script, String paramExpr) {
		ScrVar result = new ScrVar(false);
		String s = script.getParam(paramExpr, 0);
		if (!s.equals("")) {
			ScrVar var = script.evaluate(s);
			CosmosObject o = var.getAsObject();
			MobileSync mSync = (MobileSync) ((CosmosNativeObject)o).getNativeObject();
			s = script.getParam(paramExpr, 1);
			if (!s.equals("")) {
				var = script.evaluate(s);
				String remoteDir = var.getAsString();
				// The delete flag is read from the fourth parameter
				s = script.getParam(paramExpr, 3);
				// Defaults to deleting uploaded files when the fourth argument is omitted.
				boolean delete = true;
				if (!s.equals("")) {
					var = script.evaluate(s);
					delete = var.getAsBoolean();
				}
				try {
					// putAllFiles gets only the remote directory and the delete flag; which local
					// files are sent is decided inside MobileSync.
					mSync.putAllFiles(remoteDir, delete);
					result.setAsBoolean(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	//	
	// function msreadfloat(mspobj)
	// returns float
	private ScrVar evaluateMsreadfloat(ScrBaseProc script, String paramExpr) {
		String s = script.getParam(paramExpr, 0);
		if (!s.equals("")) {
			ScrVar var = script.evaluate(s);
			MobileSync mSync = (MobileSync) ((CosmosNativeObject) var.getAsObject()).getNativeObject();
			try {
				// The double value is wrapped as a ScrVar. On IOException the stack trace is
				// printed and the method falls through to return null.
				double dblValue = mSync.readFloat();
				ScrVar result = new ScrVar(dblValue);
				return result;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Reached when the argument is missing or the read failed; the script gets null, not a
		// number.
		return null;
	}

	// 
	// function msreadint(mspobj)
	// returns int
	private ScrVar evaluateMsreadint(ScrBaseProc script, String paramExpr) {
		String s = script.getParam(paramExpr, 0);
		if (!s.equals("")) {
			ScrVar var = script.evaluate(s);
			MobileSync mSync = (MobileSync) ((CosmosNativeObject) var.getAsObject()).getNativeObject();
			try {
				// The int value is wrapped as a ScrVar. An IOException makes the method return
				// null instead of 0.
				int intValue = mSync.readInt();
				ScrVar result = new ScrVar(intValue);
				return result;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	//
	// function msreadline(mspobj)
	// returns string
	private ScrVar evaluateMsreadline(ScrBaseProc script, String paramExpr) {
		String s = script.getParam(paramExpr, 0);
		if (!s.equals("")) {
			ScrVar var = script.evaluate(s);
			 MobileSync mSync = (MobileSync) ((CosmosNativeObject) var.getAsObject()).getNativeObject();
			try {
				// Returns the line as a string ScrVar; a missing argument or an IOException yields
				// null.
				String strValue = mSync.readLine();
				ScrVar result = new ScrVar(strValue);
				return result;
			} catch (IOException e) {
			    e.printStackTrace();
			}
		}
		return null;
	}

	//
	// function msreadstring(mspobj)
	// returns string
	private ScrVar evaluateMsreadstring(ScrBaseProc script, String paramExpr) {
		String s = script.getParam(paramExpr, 0);
		if (!s.equals("")) {
			ScrVar var = script.evaluate(s);
			 MobileSync mSync = (MobileSync) ((CosmosNativeObject) var.getAsObject()).getNativeObject();
			try {
				// Same result rules as msreadline, but the value comes from readString instead of
				// readLine.
				String strValue = mSync.readString();
				ScrVar result = new ScrVar(strValue);
				return result;
			} catch (IOException e) {
                e.printStackTrace();
			}
		}
		return null;
	}

	//
	// function mswritestr(mspobj, value)
	// returns bool
	private ScrVar evaluateMswritestr(ScrBaseProc script, String paramExpr) {
		ScrVar result = new ScrVar(false);
		String s = script.getParam(paramExpr, 0);
		if (!s.equals("")) {
			ScrVar var = script.evaluate(s);
			MobileSync mSync = (MobileSync) ((CosmosNativeObject)var.getAsObject()).getNativeObject();
			s = script.getParam(paramExpr, 1);
			// An omitted value argument returns false without writing anything.
			if (!s.equals("")) {
				var = script.evaluate(s);
				try {
					// The argument is converted with getAsString, so numbers or booleans are sent
					// as their string form. Only IOException is caught; other exceptions
					// propagate.
					mSync.sendString(var.getAsString());
					 result.setAsBoolean(true);
				} catch (IOException e) {
                    e.printStackTrace();				}
			}
		}
		return result;
	}

}
