/*
 * Exposes database operations to scripts, evaluating each raw argument through `baseProc` and
 * delegating the work to the `DBACore` singleton. Open tables reach scripts as a
 * `CosmosNativeObject` wrapping a `CosmosDataSet` built over an Android `Cursor`. `tblopen`
 * creates that handle, `tbleof`, `tblfirst`, `tblnext`, `tblrecord` and `reccount` read or move
 * it, and `tblclose` releases it, so that order is expected. Records are `CosmosObject` maps whose
 * `__recordId` field identifies the row for delete and update. Table names, field lists, where
 * clauses and ordering text from scripts are spliced verbatim into SQL strings.
 */
package cosmos.android.scrim;

import android.database.Cursor;

import cosmos.android.CosmosUtils;
import cosmos.android.dataacess.CosmosDataSet;
import cosmos.android.dataacess.CosmosNativeObject;
import cosmos.android.dataacess.CosmosObject;
import cosmos.android.dataacess.DBACore;

import java.io.File;
import java.io.IOException;

/**
 * DB function evaluator.
 */
public class DbEval implements FnEval {

    /**
     * Registers every database function by script name. Each name must also appear in
     * `evaluateFunction` so both dispatch paths reach the same method.
     */
    @Override
    public void registerFunctions(FnRegistry registry) {
        registry.register("dbswapdatabase", this::evaluateDbswapdatabase);
        registry.register("dbupdate", this::evaluateDbupdate);
        registry.register("dbversion", this::evaluateDbversion);
        registry.register("reccount", this::evaluateReccount);
        registry.register("recdelete", this::evaluateRecdelete);
        registry.register("recinsert", this::evaluateRecinsert);
        registry.register("recnew", this::evaluateRecnew);
        registry.register("recupdate", this::evaluateRecupdate);
        registry.register("sequencenext", this::evaluateSequencenext);
        registry.register("tblclose", this::evaluateTblclose);
        registry.register("tblcopy", this::evaluateTblcopy);
        registry.register("tbldelete", this::evaluateTbldelete);
        registry.register("tbleof", this::evaluateTbleof);
        registry.register("tblfirst", this::evaluateTblfirst);
        registry.register("tblgetrecfield", this::evaluateTblgetrecfield);
        registry.register("tblnext", this::evaluateTblnext);
        registry.register("tblopen", this::evaluateTblopen);
        registry.register("tblopenrec", this::evaluateTblopenrec);
        registry.register("tblrecord", this::evaluateTblrecord);
        registry.register("tblsetdirty", this::evaluateTblsetdirty);
    }

    /**
     * Same name-to-method mapping as the registry, using exact string comparison; an unknown name
     * returns null.
     */
    @Override
    public ScrVar evaluateFunction(ScrBaseProc baseProc, String oper, String params) {
        if (oper.equals("dbswapdatabase")) {
            return this.evaluateDbswapdatabase(baseProc, params);
        } else if (oper.equals("dbupdate")) {
            return this.evaluateDbupdate(baseProc, params);
        } else if (oper.equals("dbversion")) {
            return this.evaluateDbversion(baseProc, params);
        } else if (oper.equals("reccount")) {
            return this.evaluateReccount(baseProc, params);
        } else if (oper.equals("recdelete")) {
            return this.evaluateRecdelete(baseProc, params);
        } else if (oper.equals("recinsert")) {
            return this.evaluateRecinsert(baseProc, params);
        } else if (oper.equals("recnew")) {
            return this.evaluateRecnew(baseProc, params);
        } else if (oper.equals("recupdate")) {
            return this.evaluateRecupdate(baseProc, params);
        } else if (oper.equals("sequencenext")) {
            return this.evaluateSequencenext(baseProc, params);
        } else if (oper.equals("tblclose")) {
            return this.evaluateTblclose(baseProc, params);
        } else if (oper.equals("tblcopy")) {
            return this.evaluateTblcopy(baseProc, params);
        } else if (oper.equals("tbldelete")) {
            return this.evaluateTbldelete(baseProc, params);
        } else if (oper.equals("tbleof")) {
            return this.evaluateTbleof(baseProc, params);
        } else if (oper.equals("tblfirst")) {
            return this.evaluateTblfirst(baseProc, params);
        } else if (oper.equals("tblgetrecfield")) {
            return this.evaluateTblgetrecfield(baseProc, params);
        } else if (oper.equals("tblnext")) {
            return this.evaluateTblnext(baseProc, params);
        } else if (oper.equals("tblopen")) {
            return this.evaluateTblopen(baseProc, params);
        } else if (oper.equals("tblopenrec")) {
            return this.evaluateTblopenrec(baseProc, params);
        } else if (oper.equals("tblrecord")) {
            return this.evaluateTblrecord(baseProc, params);
        } else if (oper.equals("tblsetdirty")) {
            return this.evaluateTblsetdirty(baseProc, params);
        } else {
            return null;
        }
    }

    /**
     * Switches the active database via `DBACore.swapDatabase`. Returns true only when the call
     * completes without throwing; a missing name or any exception leaves it false.
     */
    private ScrVar evaluateDbswapdatabase(ScrBaseProc baseProc, String params) {
        String sDBName;
        String sMode;
        ScrVar sResult = new ScrVar(false);
        String oExpr0 = baseProc.getParam(params, 0);
        String oExpr1;

        if (!oExpr0.equals("")) {
            sDBName = baseProc.evaluate(oExpr0).getAsString();
            oExpr1 = baseProc.getParam(params, 1);
            if (!oExpr1.equals("")) {
                sMode = baseProc.evaluate(oExpr1).getAsString();
            } else {
                // An omitted mode is passed on as "old".
                sMode = "old";
            }

            // Every exception is caught and logged under the "COSMOS" tag, so scripts see only the
            // false result.
            try {
                DBACore.getInstance().swapDatabase(sDBName, sMode);
                sResult.setAsBoolean(true);
            } catch (Exception e) {
                CosmosUtils.logE("COSMOS", e.getMessage());
            }
        }
        return sResult;
    }

    /**
     * Applies an update database file through `DBACore.updateDatabase`, then deletes that file.
     * Returns true on success and false if the argument is missing or an `IOException` is thrown.
     */
    private ScrVar evaluateDbupdate(ScrBaseProc baseProc, String params) {
        ScrVar sResult = new ScrVar(false);
        String oExpr0 = baseProc.getParam(params, 0);

        if (!oExpr0.equals("")) {
            String sDB = baseProc.evaluate(oExpr0).getAsString();
            String sFile;
            try {
                if (sDB.startsWith("http://")) {
                    sFile = CosmosUtils.getFullPath("db/empty.db");
                    CosmosUtils.httpDownload(sDB, sFile);
                } else {
                    sFile = CosmosUtils.getFullPath(sDB);
                }

                // Runs before the delete, so the file must exist while the update reads it. A
                // local source file passed by path is removed afterwards as well.
                DBACore.getInstance().updateDatabase(sFile, null);
                File f = new File(sFile);
                f.delete();
                sResult.setAsBoolean(true);

            } catch (IOException e) {
            }
        }
        return sResult;
    }

    private ScrVar evaluateDbversion(ScrBaseProc baseProc, String params) {
        return new ScrVar(DBACore.getInstance().execScalarSQL("PRAGMA user_version"));
    }

    /**
     * Returns the row count of an open table handle, or 0 when no handle is given. A value that is
     * not a table handle fails the casts with `ClassCastException`.
     */
    private ScrVar evaluateReccount(ScrBaseProc baseProc, String params) {
        String oExpr0;
        ScrVar sResult = new ScrVar(0);

        oExpr0 = baseProc.getParam(params, 0);
        if (!oExpr0.equals("")) {
            CosmosObject obj = baseProc.evaluate(oExpr0).getAsObject();
            sResult.setAsInteger(((CosmosDataSet) ((CosmosNativeObject) obj).getNativeObject()).getRecordCount());
        }
        return sResult;
    }

    /**
     * Deletes one row by id, taking the table name first and the record second. Returns the
     * `DBACore.deleteObject` outcome, or false if either argument is missing.
     */
    private ScrVar evaluateRecdelete(ScrBaseProc baseProc, String params) {
        String oExpr0;
        ScrVar sResult = new ScrVar(false);

        oExpr0 = baseProc.getParam(params, 0);
        if (!oExpr0.equals("")) {
            String sTable = baseProc.evaluate(oExpr0).getAsString();

            String oExpr1 = baseProc.getParam(params, 1);
            if (!oExpr1.equals("")) {
                // The id comes from the record's `__recordId` field through `toString` and
                // `parseInt`, so both an Integer 42 and the string "42" give 42. A non-numeric
                // value throws `NumberFormatException`.
                int iId = Integer.parseInt(baseProc.evaluate(oExpr1).getAsObject().getValue("__recordId").toString());
                sResult.setAsBoolean(DBACore.getInstance().deleteObject(sTable, iId));
            }
        }
        return sResult;
    }

    /**
     * Inserts a record into a table, taking the record first and the table second. Returns the
     * same record object, or null if either argument is missing.
     */
    private ScrVar evaluateRecinsert(ScrBaseProc baseProc, String params) {
        String oExpr0;

        oExpr0 = baseProc.getParam(params, 0);
        if (!oExpr0.equals("")) {
            CosmosObject objRec = baseProc.evaluate(oExpr0).getAsObject();

            String oExpr1 = baseProc.getParam(params, 1);
            if (!oExpr1.equals("")) {
                String sTable = baseProc.evaluate(oExpr1).getAsString();

                DBACore.getInstance().insertObject(objRec, sTable);

                // The returned `ScrVar` wraps the very object handed to `insertObject`, so any
                // fields that call sets on it are visible to the script.
                return new ScrVar(objRec);
            }
        }
        return null;
    }

    /**
     * Creates an empty record for scripts to fill before `recinsert` or `recupdate`; any arguments
     * are ignored.
     */
    private ScrVar evaluateRecnew(ScrBaseProc baseProc, String params) {
        CosmosObject objRec;

        objRec = new CosmosObject();
        return new ScrVar(objRec);
    }

    /**
     * Saves a record to a table through `DBACore.saveObject` and returns the same record. Returns
     * null if the record or table argument is missing.
     */
    private ScrVar evaluateRecupdate(ScrBaseProc baseProc, String params) {
        String oExpr0;

        oExpr0 = baseProc.getParam(params, 0);
        if (!oExpr0.equals("")) {
            CosmosObject objRec = baseProc.evaluate(oExpr0).getAsObject();

            String oExpr1 = baseProc.getParam(params, 1);
            if (!oExpr1.equals("")) {
                String sTable = baseProc.evaluate(oExpr1).getAsString();

                String oExpr2 = baseProc.getParam(params, 2);
                // An optional third argument overwrites `__recordId` before saving, letting a
                // script target a row without first loading it. Otherwise the id already stored in
                // the record is used.
                if (!oExpr2.equals("")) {
                    objRec.setValue("__recordId", baseProc.evaluate(oExpr2).getAsInteger());
                }

                // The id is changed on the caller's own object, so the script's record keeps the
                // new `__recordId` after the call.
                DBACore.getInstance().saveObject(sTable, objRec);
                return new ScrVar(objRec);
            }
        }
        return null;
    }

    /**
     * Fetches the next value of a named sequence. Returns null when no name is given or when
     * `DBACore` returns null.
     */
    private ScrVar evaluateSequencenext(ScrBaseProc baseProc, String params) {
        String sSeq;
        int iCreateIfNotFound;
        String oExpr0 = baseProc.getParam(params, 0);
        String oExpr1;

        if (!oExpr0.equals("")) {
            sSeq = baseProc.evaluate(oExpr0).getAsString();
            oExpr1 = baseProc.getParam(params, 1);
            if (!oExpr1.equals("")) {
                iCreateIfNotFound = baseProc.evaluate(oExpr1).getAsInteger();
            } else {
                // With no second argument, 10 is passed as `iCreateIfNotFound`.
                iCreateIfNotFound = 10;
            }

            Integer iVal = DBACore.getInstance().sequenceNext(sSeq, iCreateIfNotFound);

            if (iVal != null) {
                return new ScrVar(iVal);
            }
        }
        return null;
    }

    /**
     * Closes an open table handle and returns true. Without an argument nothing is closed and the
     * result is false.
     */
    private ScrVar evaluateTblclose(ScrBaseProc baseProc, String params) {
        String oExpr0;
        ScrVar sResult = new ScrVar(false);

        oExpr0 = baseProc.getParam(params, 0);
        if (!oExpr0.equals("")) {
            CosmosObject obj = baseProc.evaluate(oExpr0).getAsObject();
            ((CosmosDataSet) ((CosmosNativeObject) obj).getNativeObject()).close();
            sResult.setAsBoolean(true);
        }
        return sResult;
    }

    /**
     * Copies rows from the second-argument table into the first-argument table through
     * `DBACore.copyTable`. Fields default to "*" and the filter to empty. The result is always the
     * integer 0, whether or not a copy ran.
     */
    @SuppressWarnings("unused")
	private ScrVar evaluateTblcopy(ScrBaseProc baseProc, String params) {
        String oExpr0;
        ScrVar sResult = new ScrVar(0);
        String sFrom;
        String sTo;
        String sFields;
        String sWhere;

        oExpr0 = baseProc.getParam(params, 0);
        if (!oExpr0.equals("")) {
            sTo = baseProc.evaluate(oExpr0).getAsString();
            String oExpr1 = baseProc.getParam(params, 1);
            if (!oExpr1.equals("")) {
                sFrom = baseProc.evaluate(oExpr1).getAsString();

                String oExpr2 = baseProc.getParam(params, 2);
                if (!oExpr2.equals("")) {
                    sFields = baseProc.evaluate(oExpr2).getAsString();
                } else {
                    sFields = "*";
                }

                String oExpr3 = baseProc.getParam(params, 3);
                if (!oExpr3.equals("")) {
                    sWhere = baseProc.evaluate(oExpr3).getAsString();
                } else {
                    sWhere = "";
                }

                // The argument order of `copyTable` is destination, then source, the reverse of
                // nothing here but matching how scripts pass target first.
                DBACore.getInstance().copyTable(sTo, sFrom, sFields, sWhere);
            }
        }
        return sResult;
    }

    /**
     * Deletes rows from a table, optionally filtered. The result is always 0 and carries no row
     * count.
     */
    private ScrVar evaluateTbldelete(ScrBaseProc baseProc, String params) {
        String oExpr0;
        String oExpr1;
        StringBuilder sSQL = new StringBuilder();
        String sWhere;
        String sTable;
        ScrVar sResult = new ScrVar(0);

        oExpr0 = baseProc.getParam(params, 0);
        if (!oExpr0.equals("")) {
            sTable = baseProc.evaluate(oExpr0).getAsString();
            oExpr1 = baseProc.getParam(params, 1);
            if (!oExpr1.equals("")) {
                sWhere = baseProc.evaluate(oExpr1).getAsString();
            } else {
                sWhere = "";
            }

            // For table "orders" and filter "qty=0" this builds `DELETE FROM orders WHERE qty=0`.
            // With no filter it is `DELETE FROM orders`, which removes every row.
            sSQL.append("DELETE FROM ").append(sTable);

            if (!sWhere.equals("")) {
                sSQL.append(" WHERE ").append(sWhere);
            }

            DBACore.getInstance().execSQL(sSQL.toString());
        }
        return sResult;
    }

    /**
     * Reports whether the table handle is past its last row, as a boolean. Returns null when no
     * handle is given.
     */
    private ScrVar evaluateTbleof(ScrBaseProc baseProc, String params) {
        String oExpr0;
        CosmosObject objRec;
        ScrVar sResult;

        oExpr0 = baseProc.getParam(params, 0);
        if (!oExpr0.equals("")) {
            objRec = baseProc.evaluate(oExpr0).getAsObject();
            sResult = new ScrVar(false);
            sResult.setAsBoolean(((CosmosDataSet) ((CosmosNativeObject) objRec).getNativeObject()).isEof());
            return sResult;
        }
        return null;
    }

    /**
     * Moves the handle to its first row. Always returns true, even when no handle was given.
     */
    private ScrVar evaluateTblfirst(ScrBaseProc baseProc, String params) {
        String oExpr0;
        ScrVar sResult = new ScrVar(true);

        oExpr0 = baseProc.getParam(params, 0);
        if (!oExpr0.equals("")) {
            CosmosObject obj = baseProc.evaluate(oExpr0).getAsObject();
            ((CosmosDataSet) ((CosmosNativeObject) obj).getNativeObject()).first();
        }
        return sResult;
    }

    /**
     * Runs a single-value query and returns whatever `execScalarSQL` yields, or null. The field
     * list is required; filter and ordering are optional.
     */
    private ScrVar evaluateTblgetrecfield(ScrBaseProc baseProc, String params) {
        String oExpr0;
        String oExpr1;
        String oExpr2;
        String oExpr3;
        StringBuilder sSQL = new StringBuilder();
        String sWhere;
        String sTable;
        String sFields;
        String sOrder;

        oExpr0 = baseProc.getParam(params, 0);
        if (!oExpr0.equals("")) {
            sTable = baseProc.evaluate(oExpr0).getAsString();
            oExpr1 = baseProc.getParam(params, 1);
            if (!oExpr1.equals("")) {
                sFields = baseProc.evaluate(oExpr1).getAsString();
            } else {
                // Without a field list there is nothing to select, so the function gives up with
                // null instead of building `SELECT  FROM`.
                return null;
            }

            oExpr2 = baseProc.getParam(params, 2);
            if (!oExpr2.equals("")) {
                sWhere = baseProc.evaluate(oExpr2).getAsString();
            } else {
                sWhere = "";
            }

            oExpr3 = baseProc.getParam(params, 3);
            if (!oExpr3.equals("")) {
                sOrder = baseProc.evaluate(oExpr3).getAsString();
            } else {
                sOrder = "";
            }

            // Arguments ("items", "max(price)", "kind=1", "") produce `SELECT max(price) FROM
            // items WHERE kind=1`. Each clause is appended only when its text is non-empty.
            sSQL.append("SELECT ").append(sFields)
                    .append(" FROM ").append(sTable);

            if (!sWhere.equals("")) {
                sSQL.append(" WHERE ").append(sWhere);
            }

            if (!sOrder.equals("")) {
                sSQL.append(" ORDER BY ").append(sOrder);
            }

            Object oVal = DBACore.getInstance().execScalarSQL(sSQL.toString());

            if (oVal != null) {
                return new ScrVar(oVal);
            }
        }
        return null;
    }

    /**
     * Advances the table handle by one row. Returns null only when no handle is given.
     */
    private ScrVar evaluateTblnext(ScrBaseProc baseProc, String params) {
        String oExpr0;
        CosmosObject objRec;
        ScrVar sResult;

        oExpr0 = baseProc.getParam(params, 0);
        if (!oExpr0.equals("")) {
            objRec = baseProc.evaluate(oExpr0).getAsObject();
            sResult = new ScrVar(false);
            ((CosmosDataSet) ((CosmosNativeObject) objRec).getNativeObject()).next();
            // True is set unconditionally and does not report whether a row remains, so loops must
            // check `tbleof` to stop.
            sResult.setAsBoolean(true);
            return sResult;
        }
        return null;
    }

    /**
     * Opens a table and returns a handle for the navigation functions. Every omitted optional
     * argument is passed to `openTable` as an empty string.
     */
    private ScrVar evaluateTblopen(ScrBaseProc baseProc, String params) {
        String oExpr0;
        String oExpr1;
        String oExpr2;
        String oExpr3;
        String sFields;
        String sTable;
        String sWhere;
        String sOrder;

        oExpr0 = baseProc.getParam(params, 0);
        if (!oExpr0.equals("")) {
            sTable = baseProc.evaluate(oExpr0).getAsString();
            oExpr1 = baseProc.getParam(params, 1);
            if (!oExpr1.equals("")) {
                sFields = baseProc.evaluate(oExpr1).getAsString();
            } else {
                sFields = "";
            }

            oExpr2 = baseProc.getParam(params, 2);
            if (!oExpr2.equals("")) {
                sWhere = baseProc.evaluate(oExpr2).getAsString();
            } else {
                sWhere = "";
            }

            oExpr3 = baseProc.getParam(params, 3);
            if (!oExpr3.equals("")) {
                sOrder = baseProc.evaluate(oExpr3).getAsString();
            } else {
                sOrder = "";
            }

            // The returned cursor stays open inside the handle until the script calls `tblclose`.
            Cursor cur = DBACore.getInstance().openTable(sTable, sFields, sWhere, sOrder);

            // The double wrapping is the shape the other table functions cast back through:
            // `CosmosNativeObject`, then `getNativeObject`, then `CosmosDataSet`.
            return new ScrVar(new CosmosNativeObject(new CosmosDataSet(cur)));
        }
        return null;
    }

    /**
     * Queries a table and returns its current row as a new record, or null when the field list is
     * missing or the query yields no rows.
     */
    private ScrVar evaluateTblopenrec(ScrBaseProc baseProc, String params) {
        String oExpr0;
        String oExpr1;
        String oExpr2;
        String oExpr3;
        CosmosObject objRec;
        StringBuilder sSQL = new StringBuilder();
        String sWhere;
        String sTable;
        String sFields;
        String sOrder;

        oExpr0 = baseProc.getParam(params, 0);
        if (!oExpr0.equals("")) {
            sTable = baseProc.evaluate(oExpr0).getAsString();
            oExpr1 = baseProc.getParam(params, 1);
            if (!oExpr1.equals("")) {
                sFields = baseProc.evaluate(oExpr1).getAsString();
            } else {
                return null;
            }

            oExpr2 = baseProc.getParam(params, 2);
            if (!oExpr2.equals("")) {
                sWhere = baseProc.evaluate(oExpr2).getAsString();
            } else {
                sWhere = "";
            }

            oExpr3 = baseProc.getParam(params, 3);
            if (!oExpr3.equals("")) {
                sOrder = baseProc.evaluate(oExpr3).getAsString();
            } else {
                sOrder = "";
            }

            sSQL.append("SELECT ").append(sFields)
                    .append(" FROM ").append(sTable);

            if (!sWhere.equals("")) {
                sSQL.append(" WHERE ").append(sWhere);
            }

            if (!sOrder.equals("")) {
                sSQL.append(" ORDER BY ").append(sOrder);
            }

            // Unlike `tblopen`, this cursor is not handed to the script, so both exit paths below
            // must close it.
            Cursor cur = DBACore.getInstance().openQuery(sSQL.toString());

            if (cur.getCount() > 0) {	//Exists at least one record!
                objRec = new CosmosObject();
                // Each non-null column is stored as a string under its column name, so numbers
                // come back as text. Null columns are left out of the record entirely rather than
                // stored as null.
                for (int i = 0; i < cur.getColumnCount(); i++) {
                    if (!cur.isNull(i)) {
                        objRec.setValue(cur.getColumnName(i), cur.getString(i));
                    }
                }

                cur.close();
                return new ScrVar(objRec);
            }
            cur.close();
        }
        return null;
    }

    /**
     * Returns the handle's current row as a record. An optional second argument first moves the
     * handle to that row number with `setRowNo`.
     */
    private ScrVar evaluateTblrecord(ScrBaseProc baseProc, String params) {
        String oExpr0;
        String oExpr1;
        int iRow;
        ScrVar sResult;

        oExpr0 = baseProc.getParam(params, 0);
        if (!oExpr0.equals("")) {
            CosmosDataSet cur = (CosmosDataSet) ((CosmosNativeObject) baseProc.evaluate(oExpr0).getAsObject()).getNativeObject();
            oExpr1 = baseProc.getParam(params, 1);
            if (!oExpr1.equals("")) {
                iRow = baseProc.evaluate(oExpr1).getAsInteger();
                // Positioning happens before `getCurrentRecord`, so the returned record is the
                // requested row.
                cur.setRowNo(iRow);
            }
            sResult = new ScrVar(cur.getCurrentRecord());
            return sResult;
        }
        return null;
    }

    /**
     * Marks rows of a table dirty or clean via `DBACore.setTableDirty`. The flag defaults to false
     * and the filter to empty. Returns true once the call returns, or null when no table is given.
     */
    private ScrVar evaluateTblsetdirty(ScrBaseProc baseProc, String params) {
        String oExpr0;
        String oExpr1;
        String oExpr2;
        String sTable;
        String sWhere;
        boolean bVal;
        ScrVar sResult;

        oExpr0 = baseProc.getParam(params, 0);
        if (!oExpr0.equals("")) {
            sTable = baseProc.evaluate(oExpr0).getAsString();
            oExpr1 = baseProc.getParam(params, 1);
            if (!oExpr1.equals("")) {
                bVal = baseProc.evaluate(oExpr1).getAsBoolean();
            } else {
                bVal = false;
            }

            oExpr2 = baseProc.getParam(params, 2);
            if (!oExpr2.equals("")) {
                sWhere = baseProc.evaluate(oExpr2).getAsString();
            } else {
                sWhere = "";
            }

            // The `ScrVar` is created false and set true only after `setTableDirty` returns, so an
            // exception there propagates instead of producing a result.
            sResult = new ScrVar(false);
            DBACore.getInstance().setTableDirty(sTable, bVal, sWhere);
            sResult.setAsBoolean(true);
            return sResult;
        }
        return null;
    }

}
