/*
 * Exposes file, HTTP, encoding, printing and dataset-export functions to the script interpreter,
 * each as a method that takes the calling ScrBaseProc and the raw argument text. Functions are
 * reached either through the method references given to the FnRegistry or through the name chain
 * in evaluateFunction. Each evaluator reads positional arguments with proc.getParam, treats an
 * empty argument text as missing, evaluates it and wraps the answer in a ScrVar. File handles are
 * RandomAccessFile objects wrapped in a CosmosNativeObject by fileopen; the read, seek, write and
 * close functions unwrap them, so scripts must call fileopen first and fileclose last. Printing
 * shares the proc variable "_printform": printjob sets it, and printcmd and printwrite require it.
 */
package cosmos.android.scrim;

import android.util.Base64;
import android.util.Base64OutputStream;
import android.util.Log;

import cosmos.android.CosmosUtils;
import cosmos.android.dataacess.CosmosDataSet;
import cosmos.android.dataacess.CosmosList;
import cosmos.android.dataacess.CosmosNativeObject;
import cosmos.android.dataacess.CosmosObject;
import cosmos.android.dataacess.DBACore;
import cosmos.android.ui.CosmosBaseForm;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Holds no fields, so open file handles and the print form live only in script values and proc
 * variables, never in this object.
 */
public class IoEval implements FnEval {

    /**
     * Binds each lower-case script name to its evaluator; these names must stay in step with the
     * chain in evaluateFunction, or a function would resolve through one route but not the other.
     */
    @Override
    public void registerFunctions(FnRegistry registry) {
        registry.register("abspath", this::evaluateAbspath);
        registry.register("fileclose", this::evaluateFileclose);
        registry.register("filecopy", this::evaluateFilecopy);
        registry.register("filedelete", this::evaluateFiledelete);
        registry.register("fileexists", this::evaluateFileexists);
        registry.register("filelist", this::evaluateFilelist);
        registry.register("filemove", this::evaluateFilemove);
        registry.register("fileopen", this::evaluateFileopen);
        registry.register("fileread", this::evaluateFileread);
        registry.register("filereadline", this::evaluateFilereadline);
        registry.register("fileseek", this::evaluateFileseek);
        registry.register("filetobase64", this::evaluateFiletobase64);
        registry.register("filewrite", this::evaluateFilewrite);
        registry.register("filewritestr", this::evaluateFilewritestr);
        registry.register("forcedirs", this::evaluateForcedirs);
        registry.register("htmlencode", this::evaluateHtmlencode);
        registry.register("htmltopdf", this::evaluateHtmltopdf);
        registry.register("httpdownload", this::evaluateHttpdownload);
        registry.register("httprequest", this::evaluateHttprequest);
        registry.register("printcmd", this::evaluatePrintcmd);
        registry.register("printjob", this::evaluatePrintjob);
        registry.register("printwrite", this::evaluatePrintwrite);
        registry.register("tblcontenttofiles", this::evaluateTblcontenttofiles);
        registry.register("storagepath", this::evaluateStoragepath);
        registry.register("urlencode", this::evaluateUrlencode);
    }

    /**
     * Case-sensitive linear lookup; it returns null for any name this class does not handle, so
     * "FileOpen" falls through to null.
     */
    @Override
    public ScrVar evaluateFunction(ScrBaseProc proc, String name, final String args) {
        if (name.equals("abspath")) return evaluateAbspath(proc, args);
        if (name.equals("fileclose")) return evaluateFileclose(proc, args);
        if (name.equals("filecopy")) return evaluateFilecopy(proc, args);
        if (name.equals("filedelete")) return evaluateFiledelete(proc, args);
        if (name.equals("fileexists")) return evaluateFileexists(proc, args);
        if (name.equals("filelist")) return evaluateFilelist(proc, args);
        if (name.equals("filemove")) return evaluateFilemove(proc, args);
        if (name.equals("fileopen")) return evaluateFileopen(proc, args);
        if (name.equals("fileread")) return evaluateFileread(proc, args);
        if (name.equals("filereadline")) return evaluateFilereadline(proc, args);
        if (name.equals("fileseek")) return evaluateFileseek(proc, args);
        if (name.equals("filetobase64")) return evaluateFiletobase64(proc, args);
        if (name.equals("filewrite")) return evaluateFilewrite(proc, args);
        if (name.equals("filewritestr")) return evaluateFilewritestr(proc, args);
        if (name.equals("forcedirs")) return evaluateForcedirs(proc, args);
        if (name.equals("htmlencode")) return evaluateHtmlencode(proc, args);
        if (name.equals("htmltopdf")) return evaluateHtmltopdf(proc, args);
        if (name.equals("httpdownload")) return evaluateHttpdownload(proc, args);
        if (name.equals("httprequest")) return evaluateHttprequest(proc, args);
        if (name.equals("printcmd")) return evaluatePrintcmd(proc, args);
        if (name.equals("printjob")) return evaluatePrintjob(proc, args);
        if (name.equals("printwrite")) return evaluatePrintwrite(proc, args);
        if (name.equals("tblcontenttofiles")) return evaluateTblcontenttofiles(proc, args);
        if (name.equals("storagepath")) return evaluateStoragepath(proc, args);
        if (name.equals("urlencode")) return evaluateUrlencode(proc, args);
        return null;
    }

    /**
     * Returns null when no argument is given; otherwise it shows the path that
     * CosmosUtils.getFullPath produces, the same resolution the file functions below apply before
     * touching disk.
     */
    private ScrVar evaluateAbspath(ScrBaseProc proc, final String args) {
        ScrVar result = null;
        String param = proc.getParam(args, 0);
        if (!param.equals("")) {
            String file = proc.evaluate(param).getAsString();
            result = new ScrVar(CosmosUtils.getFullPath(file));
        }
        return result;
    }

    /**
     * Takes the handle returned by fileopen and always returns null. Any failure, including a
     * value that is not a wrapped RandomAccessFile, is caught and logged only in debug mode.
     */
    private ScrVar evaluateFileclose(ScrBaseProc proc, final String args) {
        ScrVar result = null;
        String param = proc.getParam(args, 0);
        if (!param.equals("")) {
            CosmosObject object = proc.evaluate(param).getAsObject();
            try {
                ((RandomAccessFile)((CosmosNativeObject)object).getNativeObject()).close();
            } catch (Exception e) {
                if (SysParams.getInstance().DebugMode) {
                    Log.e("COSMOS.DEBUG", e.getMessage());
                }
            }
        }
        return result;
    }

    /**
     * Returns true only when CosmosUtils.copyFile finishes without an IOException. Both paths are
     * resolved only after both arguments are found, so a missing destination leaves the result
     * false without resolving anything.
     */
    private ScrVar evaluateFilecopy(ScrBaseProc proc, final String args) {
        ScrVar result = new ScrVar(false);
        String param = proc.getParam(args, 0);
        if (!param.equals("")) {
            String parOrig = proc.evaluate(param).getAsString();
            param = proc.getParam(args, 1);
            if (!param.equals("")) {
                String parDest = proc.evaluate(param).getAsString();
                parOrig = CosmosUtils.getFullPath(parOrig);
                parDest = CosmosUtils.getFullPath(parDest);
                try {
                    CosmosUtils.copyFile(parOrig, parDest, true, true);
                    result.setAsBoolean(true);
                } catch (IOException e) {
                    if (SysParams.getInstance().DebugMode) {
                        Log.e("COSMOS.DEBUG", e.getMessage());
                    }
                }
            }
        }
        return result;
    }

    /**
     * A path that does not exist yields false, so deleting a missing file reports failure.
     * Otherwise the result is what File.delete reports, which is false for a non-empty directory.
     */
    private ScrVar evaluateFiledelete(ScrBaseProc proc, final String args) {
        ScrVar result = new ScrVar(false);
        String param = proc.getParam(args, 0);
        if (!param.equals("")) {
            String file = proc.evaluate(param).getAsString();
            file = CosmosUtils.getFullPath(file);
            File f = new File(file);
            if (f.exists()) {
                result.setAsBoolean(f.delete());
            }
        }
        return result;
    }

    /**
     * True for any existing path, including a directory, because File.exists does not tell files
     * and folders apart.
     */
    private ScrVar evaluateFileexists(ScrBaseProc proc, final String args) {
        ScrVar result = new ScrVar(false);
        String param = proc.getParam(args, 0);
        if (!param.equals("")) {
            String file = proc.evaluate(param).getAsString();
            file = CosmosUtils.getFullPath(file);
            if (new File(file).exists()) {
                result.setAsBoolean(true);
            }
        }
        return result;
    }

    /**
     * The optional second argument defaults to false, which gives bare entry names. True prefixes
     * each entry with the resolved directory and "/": if "data" resolves to /x/data, entry a.txt
     * becomes "/x/data/a.txt". The names are collected into a CosmosList wrapped as a native
     * object, in the order File.list returns them.
     */
    private ScrVar evaluateFilelist(ScrBaseProc proc, final String args) {
        ScrVar result = null;
        String param = proc.getParam(args, 0);
        if (!param.equals("")) {
            String dir = proc.evaluate(param).getAsString();
            param = proc.getParam(args, 1);
            boolean full = false;
            if (!param.equals("")) {
                full = proc.evaluate(param).getAsBoolean();
            }
            dir = CosmosUtils.getFullPath(dir);
            File f = new File(dir);
            String[] list = f.list();
            CosmosList clst = new CosmosList();
            for (int i = 0; i < list.length; i++) {
                if (full == false) {
                    clst.insert(new ScrVar(list[i]));
                } else {
                    clst.insert(new ScrVar(dir+"/"+list[i]));
                }
            }
            result = new ScrVar(new CosmosNativeObject(clst));
        }
        return result;
    }

    /**
     * Both arguments are required. File.renameTo reports failure by returning false instead of
     * throwing, so a move that cannot be done yields false and the source stays where it was.
     */
    private ScrVar evaluateFilemove(ScrBaseProc proc, final String args) {
        ScrVar result = new ScrVar(false);
        String param = proc.getParam(args, 0);
        if (!param.equals("")) {
            String fileA = proc.evaluate(param).getAsString();
            param = proc.getParam(args, 1);
            if (!param.equals("")) {
                String fileB = proc.evaluate(param).getAsString();
                fileA = CosmosUtils.getFullPath(fileA);
                fileB = CosmosUtils.getFullPath(fileB);
                File fA = new File(fileA);
                File fB = new File(fileB);
                // Creates the destination's folder before the rename.
                CosmosUtils.forceDirectories(fB.getParent());
                result.setAsBoolean(fA.renameTo(fB));
            }
        }
        return result;
    }

    /**
     * The mode defaults to "r". "rw" starts a new empty file, "rw+" appends to the existing
     * content, and any other mode string opens nothing and returns null. An open error, such as a
     * missing file in "r" mode, is logged in debug mode and also yields null.
     */
    private ScrVar evaluateFileopen(ScrBaseProc proc, final String args) {
        ScrVar result = null;
        String param = proc.getParam(args, 0);
        if (!param.equals("")) {
            String file = proc.evaluate(param).getAsString();
            String mode = "r";
            param = proc.getParam(args, 1);
            if (!param.equals("")) {
                mode = proc.evaluate(param).getAsString();
            }
            file = CosmosUtils.getFullPath(file);
            File f = new File(file);
            try {
                if (mode.equals("r")) {
                    result = new ScrVar(new CosmosNativeObject(new RandomAccessFile(f, "r")));
                } else if (mode.equals("rw")) {
                    // Creating the parent folders first lets a script write to a path inside a
                    // folder that does not exist yet.
                    f.getParentFile().mkdirs();
                    // Opening with "rw" alone would keep old bytes beyond what gets written, so
                    // the existing file is deleted to truncate it.
                    if (f.exists()) {
                        f.delete();
                    }
                    result = new ScrVar(new CosmosNativeObject(new RandomAccessFile(f, "rw")));
                } else if (mode.equals("rw+")) {
                    f.getParentFile().mkdirs();
                    // The length is read before opening. A missing file has length 0, so "rw+"
                    // then acts like a plain create. For a 120-byte file the pointer starts at
                    // 120, and the next write lands after the last byte.
                    long pos = f.length();
                    RandomAccessFile rf = new RandomAccessFile(f, "rw");
                    rf.seek(pos);
                    result = new ScrVar(new CosmosNativeObject(rf));
                }
            } catch (Exception e) {
                if (SysParams.getInstance().DebugMode) {
                    Log.e("COSMOS.DEBUG", e.getMessage());
                }
            }
        }
        return result;
    }

    /**
     * Reads one byte at the current pointer and advances it by one. At end of file, readByte
     * throws EOFException, which is caught, so the script gets null. The byte is signed, so a
     * stored 200 comes back as -56.
     */
    private ScrVar evaluateFileread(ScrBaseProc proc, final String args) {
        ScrVar result = null;
        String param = proc.getParam(args, 0);
        if (!param.equals("")) {
            CosmosObject object = proc.evaluate(param).getAsObject();
            try {
                RandomAccessFile rf = (RandomAccessFile)((CosmosNativeObject)object).getNativeObject();
                result = new ScrVar(Byte.valueOf(rf.readByte()));
            } catch (Exception e) {
                if (SysParams.getInstance().DebugMode) {
                    Log.e("COSMOS.DEBUG", e.getMessage());
                }
            }
        }
        return result;
    }

    /**
     * RandomAccessFile.readLine stops at \n, \r or \r\n and turns each byte into one char without
     * any charset decoding. At end of file it returns null, and that null is what goes into the
     * ScrVar constructor.
     */
    private ScrVar evaluateFilereadline(ScrBaseProc proc, final String args) {
        ScrVar result = null;
        String param = proc.getParam(args, 0);
        if (!param.equals("")) {
            CosmosObject object = proc.evaluate(param).getAsObject();
            try {
                RandomAccessFile rf = (RandomAccessFile)((CosmosNativeObject)object).getNativeObject();
                result = new ScrVar(rf.readLine());
            } catch (Exception e) {
                if (SysParams.getInstance().DebugMode) {
                    Log.e("COSMOS.DEBUG", e.getMessage());
                }
            }
        }
        return result;
    }

    /**
     * Loads the whole file into memory as Base64 text. Base64.DEFAULT breaks lines every 76
     * characters, so longer results contain newlines. A missing file or a read error prints a
     * stack trace and returns null.
     */
    private ScrVar evaluateFiletobase64(ScrBaseProc proc, final String args) {
        ScrVar result = null;
        String param = proc.getParam(args, 0);
        if (!param.equals("")) {
            String file = proc.evaluate(param).getAsString();
            file = CosmosUtils.getFullPath(file);
            try {
                FileInputStream input = new FileInputStream(file);
                try {
                    ByteArrayOutputStream output = new ByteArrayOutputStream();
                    Base64OutputStream encoder = new Base64OutputStream(output, Base64.DEFAULT);
                    try {
                        CosmosUtils.copyData(input, encoder);
                    } finally {
                        // The encoder must be closed before output is read, because closing writes
                        // the last partial group and its padding. Reading output earlier would
                        // lose the tail.
                        encoder.close();
                    }
                    result = new ScrVar(output.toString());
                } finally {
                    // The outer finally closes the input stream even when encoding throws.
                    input.close();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        return result;
    }

    /**
     * The offset is relative: it is added to the current pointer rather than used as an absolute
     * position. For example, a pointer at 10 with an argument of -4 moves to 6, and the new
     * pointer is returned as a Long. A negative target makes seek throw, which is caught and
     * yields null. Seeking past the end is allowed and does not change the file length.
     */
    private ScrVar evaluateFileseek(ScrBaseProc proc, final String args) {
        ScrVar result = null;
        String param = proc.getParam(args, 0);
        if (!param.equals("")) {
            CosmosObject object = proc.evaluate(param).getAsObject();
            param = proc.getParam(args, 1);
            if (!param.equals("")) {
                int pos = proc.evaluate(param).getAsInteger();
                try {
                    RandomAccessFile rf = (RandomAccessFile)((CosmosNativeObject)object).getNativeObject();
                    long p = rf.getFilePointer();
                    p += pos;
                    rf.seek((int)p);
                    result = new ScrVar(Long.valueOf(rf.getFilePointer()));
                } catch (Exception e) {
                    if (SysParams.getInstance().DebugMode) {
                        Log.e("COSMOS.DEBUG", e.getMessage());
                    }
                }
            }
        }
        return result;
    }

    /**
     * RandomAccessFile.write(int) keeps only the low eight bits, so 321 writes 65 and 256 writes
     * 0. The result is false when the write throws an IOException.
     */
    private ScrVar evaluateFilewrite(ScrBaseProc proc, final String args) {
        ScrVar result = new ScrVar(false);
        String param = proc.getParam(args, 0);
        if (!param.equals("")) {
            CosmosObject object = proc.evaluate(param).getAsObject();
            param = proc.getParam(args, 1);
            if (!param.equals("")) {
                int b = proc.evaluate(param).getAsInteger();
                try {
                    RandomAccessFile rf = (RandomAccessFile)((CosmosNativeObject)object).getNativeObject();
                    rf.write(b);
                    result.setAsBoolean(true);
                } catch (IOException e) {
                    if (SysParams.getInstance().DebugMode) {
                        Log.e("COSMOS.DEBUG", e.getMessage());
                    }
                }
            }
        }
        return result;
    }

    /**
     * writeBytes writes only the low byte of each char, so "é" (U+00E9) becomes the single byte
     * 0xE9. No line end is added; scripts must include "\n" themselves.
     */
    private ScrVar evaluateFilewritestr(ScrBaseProc proc, final String args) {
        ScrVar result = new ScrVar(false);
        String param = proc.getParam(args, 0);
        if (!param.equals("")) {
            CosmosObject object = proc.evaluate(param).getAsObject();
            param = proc.getParam(args, 1);
            if (!param.equals("")) {
                String s = proc.evaluate(param).getAsString();
                try {
                    RandomAccessFile rf = (RandomAccessFile)((CosmosNativeObject)object).getNativeObject();
                    rf.writeBytes(s);
                    result.setAsBoolean(true);
                } catch (IOException e) {
                    if (SysParams.getInstance().DebugMode) {
                        Log.e("COSMOS.DEBUG", e.getMessage());
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns what CosmosUtils.forceDirectories reports for the resolved path. Any exception is
     * swallowed, and the result stays false.
     */
    private ScrVar evaluateForcedirs(ScrBaseProc proc, final String args) {
        ScrVar result = new ScrVar(false);
        String param = proc.getParam(args, 0);
        if (!param.equals("")) {
            String dir = proc.evaluate(param).getAsString();
            try {
                dir = CosmosUtils.getFullPath(dir);
                result.setAsBoolean(CosmosUtils.forceDirectories(dir));
            } catch (Exception e) {}
        }
        return result;
    }

    /**
     * Escapes only <, >, & and double quote, e.g. a<b & "c" becomes a&lt;b &amp; &quot;c&quot;.
     * Encoding an already encoded string escapes the '&' again, so "&lt;" becomes "&amp;lt;".
     */
    private ScrVar evaluateHtmlencode(ScrBaseProc proc, final String args) {
        ScrVar result = null;
        String param = proc.getParam(args, 0);
        // An empty argument gives null rather than an empty string.
        if (!param.equals("")) {
            String s = proc.evaluate(param).getAsString();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < s.length(); i++) {
                char ch = s.charAt(i);
                switch (ch) {
                    case '<':
                        sb.append("&lt;");
                        break;
                    case '>':
                        sb.append("&gt;");
                        break;
                    case '&':
                        sb.append("&amp;");
                        break;
                    case '"':
                        sb.append("&quot;");
                        break;
                    default:
                        sb.append(ch);
                }
            }
            result = new ScrVar(sb.toString());
        }

        return result;
    }

    /**
     * Both the HTML text and the output path are required. The result is true only when
     * convertHtmlToPdf throws no IOException, and this method creates no folders for the output.
     */
    private ScrVar evaluateHtmltopdf(ScrBaseProc proc, final String args) {
        ScrVar result = new ScrVar(false);
        String param = proc.getParam(args, 0);
        if (!param.equals("")) {
            String html = proc.evaluate(param).getAsString();
            param = proc.getParam(args, 1);
            if (!param.equals("")) {
                String filename = proc.evaluate(param).getAsString();
                filename = CosmosUtils.getFullPath(filename);
                try {
                    CosmosUtils.convertHtmlToPdf(html, filename);
                    result.setAsBoolean(true);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * URL, username and password must all be present as argument text, though they may evaluate to
     * empty strings. Without them the result is false and no request is made. The optional
     * arguments follow: file name, cookie, progress text (default "Cosmos"), completion text and
     * form.
     */
    private ScrVar evaluateHttpdownload(ScrBaseProc proc, final String args) {
        ScrVar result = new ScrVar(false);
        String param = proc.getParam(args, 0);
        if (!param.equals("")) {
            String url = proc.evaluate(param).getAsString();
            param = proc.getParam(args, 1);
            if (!param.equals("")) {
                String username = proc.evaluate(param).getAsString();
                param = proc.getParam(args, 2);
                if (!param.equals("")) {
                    String password = proc.evaluate(param).getAsString();
                    String filename = "";
                    param = proc.getParam(args, 3);
                    if (!param.equals("")) {
                        filename = proc.evaluate(param).getAsString();
                    }
                    String cookie = "";
                    param = proc.getParam(args, 4);
                    if (!param.equals("")) {
                        cookie = proc.evaluate(param).getAsString();
                    }
                    String progresstext = "Cosmos";
                    param = proc.getParam(args, 5);
                    if (!param.equals("")) {
                        progresstext = proc.evaluate(param).getAsString();
                    }
                    String completetext = "";
                    param = proc.getParam(args, 6);
                    if (!param.equals("")) {
                        completetext = proc.evaluate(param).getAsString();
                    }
                    CosmosObject form = null;
                    param = proc.getParam(args, 7);
                    if (!param.equals("")) {
                        form = proc.evaluate(param).getAsObject();
                    }
                    try {
                        // The script argument order differs from the parameter order of
                        // CosmosUtils.httpDownload, where the progress text comes before the file
                        // name. Any exception yields false.
                        result.setAsBoolean(CosmosUtils.httpDownload(url, username, password, progresstext, filename, cookie, completetext, form));
                    } catch (Exception e) {
                        result.setAsBoolean(false);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Only the request type and URL are required. When either is missing, the result is null.
     */
    private ScrVar evaluateHttprequest(ScrBaseProc proc, final String args) {
        ScrVar result = null;
        String param = proc.getParam(args, 0);
        if (!param.equals("")) {
            String requestType = proc.evaluate(param).getAsString();
            param = proc.getParam(args, 1);
            if (!param.equals("")) {
                String url = proc.evaluate(param).getAsString();
                String username = "";
                param = proc.getParam(args, 2);
                if (!param.equals("")) {
                    username = proc.evaluate(param).getAsString();
                }
                String password = "";
                param = proc.getParam(args, 3);
                if (!param.equals("")) {
                    password = proc.evaluate(param).getAsString();
                }
                String progresstext = "Cosmos";
                param = proc.getParam(args, 4);
                if (!param.equals("")) {
                    progresstext = proc.evaluate(param).getAsString();
                }
                String cookie = "";
                param = proc.getParam(args, 5);
                if (!param.equals("")) {
                    cookie = proc.evaluate(param).getAsString();
                }
                CosmosObject form = null;
                param = proc.getParam(args, 6);
                if (!param.equals("")) {
                    form = proc.evaluate(param).getAsObject();
                }
                try {
                    // The script order is user, password, progress, cookie, but
                    // CosmosUtils.HttpRequest takes progress and cookie before the credentials, so
                    // a reordering here swaps values silently.
                    String ret = CosmosUtils.HttpRequest(requestType, url, progresstext, cookie, username, password, form);
                    result = new ScrVar(ret);
                } catch (Exception e) {
                    // A failure still returns a string, starting "ERRO: " and followed by the
                    // exception class and message. Scripts must inspect the text to tell an error
                    // from a response body.
                    result = new ScrVar("ERRO: "+e.getClass().getName()+": "+e.getMessage());
                }
            }
        }
        return result;
    }

    /**
     * Works only after printjob has stored the form in the proc variable "_printform". Otherwise
     * it throws a RuntimeException wrapping a ScrException with the raw arguments. The check runs
     * before the argument is read, so a call outside a job fails even with no argument.
     */
    private ScrVar evaluatePrintcmd(ScrBaseProc proc, final String args) {
        ScrVar result = null;
        CosmosBaseForm form = null;
        ScrVar var = proc.getVarValue("_printform");
        if ((var != null)&&(var.getAsObject() != null)) {
            form = (CosmosBaseForm) ((CosmosNativeObject) var.getAsObject()).getNativeObject();
        } else {
            throw new RuntimeException(new ScrException("printcmd deve estar dentro de um bloco printjob", args));
        }
        String param = proc.getParam(args, 0);
        if (!param.equals("")) {
            String data = proc.evaluate(param).getAsString();
            result = new ScrVar(form.printCmd(data));
        }
        return result;
    }

    /**
     * The form, block and host are required, and the port is optional and left null when absent.
     * With any required argument missing, nothing is stored and the result is null.
     */
    private ScrVar evaluatePrintjob(ScrBaseProc proc, final String args) {
        ScrVar result = null;
        String param = proc.getParam(args, 0);
        if (!param.equals("")) {
            CosmosNativeObject nobj = (CosmosNativeObject) proc.evaluate(param).getAsObject();
            CosmosBaseForm form = (CosmosBaseForm) nobj.getNativeObject();
            param = proc.getParam(args, 1);
            if (!param.equals("")) {
                String block = proc.evaluate(param).getAsString();
                param = proc.getParam(args, 2);
                if (!param.equals("")) {
                    String host = proc.evaluate(param).getAsString();
                    param = proc.getParam(args, 3);
                    String port = null;
                    if (!param.equals("")) {
                        port = proc.evaluate(param).getAsString();
                    }
                    // Stored before printJob runs so that printcmd and printwrite, evaluated while
                    // the job executes, can find the form. This method does not clear it
                    // afterwards.
                    proc.setVarValue("_printform", new ScrVar(nobj));
                    // The block is the job's script; the last argument is the script that runs when
                    // the job fails, with printExceptionMsg set.
                    result = new ScrVar(form.printJob(proc, host, block, port));
                }
            }
        }
        return result;
    }

    /**
     * Has the same "_printform" requirement and check order as printcmd, but hands the data to the
     * form's printWrite.
     */
    private ScrVar evaluatePrintwrite(ScrBaseProc proc, final String args) {
        ScrVar result = null;
        CosmosBaseForm form = null;
        ScrVar var = proc.getVarValue("_printform");
        if ((var != null)&&(var.getAsObject() != null)) {
            form = (CosmosBaseForm) ((CosmosNativeObject) var.getAsObject()).getNativeObject();
        } else {
            throw new RuntimeException(new ScrException("printwrite deve estar dentro de um bloco printjob", args));
        }
        String param = proc.getParam(args, 0);
        if (!param.equals("")) {
            String data = proc.evaluate(param).getAsString();
            result = new ScrVar(form.printWrite(data));
        }
        return result;
    }

    /**
     * The output directory and the wrapped CosmosDataSet are required. The field names default to
     * "content" and "filename", the sig table defaults to "", and the form defaults to null.
     * Unlike the file functions, the output directory is passed on without getFullPath. The result
     * is whatever DBACore.tblContentToFiles returns.
     */
    private ScrVar evaluateTblcontenttofiles(ScrBaseProc proc, final String args) {
        ScrVar result = new ScrVar(false);
        String param = proc.getParam(args, 0);
        if (!param.equals("")) {
            String outdir = proc.evaluate(param).getAsString();
            param = proc.getParam(args, 1);
            if (!param.equals("")) {
                CosmosNativeObject nobj = (CosmosNativeObject) proc.evaluate(param).getAsObject();
                CosmosDataSet dataSet = (CosmosDataSet) nobj.getNativeObject();
                String contentField = "content";
                param = proc.getParam(args, 2);
                if (!param.equals("")) {
                    contentField = proc.evaluate(param).getAsString();
                }
                String filenameField = "filename";
                param = proc.getParam(args, 3);
                if (!param.equals("")) {
                    filenameField = proc.evaluate(param).getAsString();
                }
                String baseSigTable = "";
                param = proc.getParam(args, 4);
                if (!param.equals("")) {
                    baseSigTable = proc.evaluate(param).getAsString();
                }
                CosmosObject form = null;
                param = proc.getParam(args, 5);
                if (!param.equals("")) {
                    form = proc.evaluate(param).getAsObject();
                }

                boolean ok = DBACore.getInstance().tblContentToFiles(outdir, dataSet, contentField, filenameField, baseSigTable, form);
                result.setAsBoolean(ok);
            }
        }
        return result;
    }

    /**
     * Returns CosmosUtils.getStoragePath of the evaluated value, with no getFullPath step, or null
     * when no argument is given.
     */
    private ScrVar evaluateStoragepath(ScrBaseProc proc, final String args) {
        ScrVar result = null;
        String param = proc.getParam(args, 0);
        if (!param.equals("")) {
            String value = proc.evaluate(param).getAsString();
            value = CosmosUtils.getStoragePath(value);
            result = new ScrVar(value);
        }
        return result;
    }

    /**
     * A space becomes '+', and each listed reserved character or control character becomes a
     * percent escape, so "a b&c" gives "a+b%26c". Characters not listed between 33 and 128, such
     * as letters, digits, '-', '.', '_', '~' and '"', pass through unchanged.
     */
    private ScrVar evaluateUrlencode(ScrBaseProc proc, final String args) {
        ScrVar result = null;
        String param = proc.getParam(args, 0);
        if (!param.equals("")) {
            String s = proc.evaluate(param).getAsString();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < s.length(); i++) {
                char ch = s.charAt(i);
                // Reserved characters and anything outside '!'..'\u0080' are percent-encoded
                if ((ch == ' ')||(ch == '!')||(ch == '#')||(ch == '$')||(ch == '%')||(ch == '&')||(ch == '\'')||(ch == '(')||(ch == ')')||(ch == '*')||(ch == '+')||(ch == ',')||(ch == '/')||(ch == ':')||(ch == ';')||(ch == '<')||(ch == '=')||(ch == '>')||(ch == '?')||(ch == '@')||(ch == '[')||(ch == ']')||(ch > 128)||(ch < 33)) {
                    if (ch == ' ') {
                        sb.append('+');
                    } else {
                        // "%%" writes a literal percent sign, and "%02X" writes the char code as
                        // uppercase hex padded to two digits: a line feed (10) becomes "%0A", and
                        // "é" (233) becomes "%E9".
                        sb.append(String.format("%%%02X", (int)ch));
                    }
                } else {
                    sb.append(ch);
                }
            }
            result = new ScrVar(sb.toString());
        }

        return result;
    }

}
