/*
 * Shows, edits and saves the Mobile Sync connection settings (group, server, port, timeout,
 * buffer) kept in the shared MobileSync instance, and lets the user test the connection or receive
 * files with them. onCreate builds a scrolling table of rows above a bottom button bar, then
 * loadComponents fills the widgets from the stored configs, with the fields locked until "Editar"
 * is pressed. onClick dispatches the buttons; Teste and Receber run on new worker threads that
 * first show the modal FormLogin and pass the credentials to MobileSync. receive connects, logs
 * in, downloads, converts and logs off while MSyncProgressPanel listens, and every result ends in
 * a message box built on the UI thread by defaultMsg.
 */
package cosmos.android.msync;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import cosmos.android.scrim.SysParams;
import cosmos.android.ui.CosmosBaseForm;
import cosmos.android.ui.CosmosCombobox;
import cosmos.android.ui.CosmosCtrl;
import cosmos.android.ui.CosmosEvent;
import cosmos.android.ui.UiConstructor;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.SocketException;
import java.util.Date;
import java.util.List;

/**
 * Tela para configurações dos parâmetros necessários para a sincronização de
 * dados através do Mobile Sync
 */
public class FormMSyncConfig extends CosmosBaseForm implements View.OnClickListener {

  private LinearLayout               linearMain;
  private LinearLayout               linearParams;
  private LinearLayout               linearButtons;
  private ScrollView                 scrollParams;

  private Button                     buttonOk;
  private Button                     buttonCancel;
  private Button                     buttonTeste;
  private Button                     buttonEdit;
  private Button                     buttonReceive;

  private EditText                   fieldGrupo;
  private EditText                   fieldServidor;
  private EditText                   fieldPorta;

  private TextView                   txGrupo;
  private TextView                   txServidor;
  private TextView                   txPorta;
  private TextView                   txTimeOut;
  private TextView                   txBuffer;

  private CosmosCombobox             spinTimeOut;
  private CosmosCombobox             spinBuffer;

  private List<String>               timeOutValues;
  private List<String>               bufferValues;

  private LinearLayout.LayoutParams  paramsButtons;
  private LinearLayout.LayoutParams  paramsSpin;
  private LinearLayout.LayoutParams  paramsLinearLayout;
  private LinearLayout.LayoutParams  paramsFields;

  private FormLogin                  formLogin;

  private TableLayout                tableParams;

  /**
   * Fallback positions used by loadComponents; index 1 of the lists built in createTimeoutRow and
   * createBufferRow selects "60" and "4096".
   */
  private final static int           DEFAULT_TIMEOUT_INDEX = 1;
  private final static int           DEFAULT_BUFFER_INDEX = 1;

  private FrameLayout                frameBottom;

  /**
   * Shared settings and transfer object; this screen reads its values in loadComponents and writes
   * them in setConnectionParams.
   */
  MobileSync                         ms                     = MobileSync.getInstance();

  /**
   * Result text built by receive and shown by threadMsgDialog; it is reset to empty at the start
   * of each receive.
   */
  private String                     msg                    = "";

  Handler                            handler                = new Handler();

  /**
   * Set by msyncProgress just before receive, which registers it as the MobileSync listener, so it
   * must exist before receive runs.
   */
  MSyncProgressPanel                 msyncProgressPanel;

  /**
   * Credentials from the last accepted login, offered as defaults the next time the login dialog
   * opens; they live only in memory for this activity.
   */
  private String                     lastUser               = "";
  private String                     lastPass               = "";

  /**
   * Monta os componentes da tela
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // panelUseful comes from CosmosBaseForm; the whole screen built by initComponents goes into
    // it, and loadComponents must follow because it writes into the widgets created there.
    super.onCreate(savedInstanceState);
    panelUseful.addView(initComponents());
    loadComponents();
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);    
    // The screen stays on while this window is shown, so a long receive is not cut by the device
    // sleeping.
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);    
  }

  /**
   * Inicializa os componentes da tela
   * 
   * @return LinearLayout (layout principal da tela)
   */
  private LinearLayout initComponents() {
    // The scroll view gets weight 1 and the button bar weight 0, so the bar keeps its natural
    // height at the bottom and the settings scroll in the space left.
    linearMain = new LinearLayout(this);
    linearMain.setOrientation(LinearLayout.VERTICAL);
    linearMain.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));

    scrollParams = new ScrollView(this);
    scrollParams.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));

    linearMain.addView(scrollParams);

    linearParams = new LinearLayout(this);
    linearParams.setOrientation(LinearLayout.VERTICAL);
    scrollParams.addView(linearParams);

    tableParams = new TableLayout(this);
    tableParams.addView(createGroupRow());
    tableParams.addView(createServerRow());
    tableParams.addView(createPortRow());
    tableParams.addView(createTimeoutRow());
    tableParams.addView(createBufferRow());
    tableParams.addView(createTestRow());
    
    linearParams.addView(tableParams);
    
    linearButtons = createButtonsLayout();
    linearButtons.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0));
    linearMain.addView(linearButtons);
    linearButtons.setBackgroundColor(Color.GRAY);
        
    // Runs last because it touches every field, both comboboxes and buttonEdit, which must already
    // exist; the screen opens read-only.
    setEditability(false);
    
    return linearMain;
  }
  
  /**
   * Each button gets weight 1 so the four share the bar width equally; TableLayout.LayoutParams is
   * a subclass of LinearLayout.LayoutParams, so the weight applies inside this LinearLayout.
   */
  private LinearLayout createButtonsLayout() {    
    LinearLayout bottom = new LinearLayout(this);
    bottom.setOrientation(LinearLayout.HORIZONTAL);    
    buttonOk = CosmosCtrl.createButton(bottom, "OK", 0, 0, LayoutParams.MATCH_PARENT);
    buttonOk.setLayoutParams(new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
    buttonOk.setOnClickListener(this);
    buttonCancel = CosmosCtrl.createButton(bottom, "Cancel.", 0, 0, LayoutParams.MATCH_PARENT);
    buttonCancel.setLayoutParams(new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
    buttonCancel.setOnClickListener(this);
    buttonEdit = CosmosCtrl.createButton(bottom, "Editar", 0, 0, LayoutParams.MATCH_PARENT);
    buttonEdit.setLayoutParams(new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
    buttonEdit.setOnClickListener(this);
    buttonReceive = CosmosCtrl.createButton(bottom, "Receber", 0, 0, LayoutParams.MATCH_PARENT);
    buttonReceive.setLayoutParams(new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
    buttonReceive.setOnClickListener(this);
    return bottom;
  }
  
  /**
   * Enabled, focusable and focusable-in-touch-mode are switched together so a locked field can
   * neither be edited nor take focus. The label of buttonEdit doubles as the mode flag that
   * onClick reads: "Editar" means locked, "Gravar" means editing.
   */
  private void setEditability(boolean editable) {
    fieldGrupo.setEnabled(editable);
    fieldServidor.setEnabled(editable);
    fieldPorta.setEnabled(editable);    
    spinBuffer.setEnabled(editable);
    spinTimeOut.setEnabled(editable);  
    
    fieldGrupo.setFocusable(editable);
    fieldPorta.setFocusable(editable);
    fieldServidor.setFocusable(editable);
    
    fieldGrupo.setFocusableInTouchMode(editable);
    fieldPorta.setFocusableInTouchMode(editable);
    fieldServidor.setFocusableInTouchMode(editable);
    
    if (!editable) {
      fieldGrupo.clearFocus();
      fieldPorta.clearFocus();
      fieldServidor.clearFocus();
      
      // Any view's window token identifies the window, so the server field's token closes the
      // keyboard whichever field had it.
      InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(fieldServidor.getWindowToken(), 0);
    }
    
    if (editable) {
      buttonEdit.setText("Gravar");
    } else {
      buttonEdit.setText("Editar");
    }
  }

  /**
   * Drops every character that isValidNameChar rejects from the group and server fields, so
   * pasting "my host" leaves "myhost". A SpannableStringBuilder source is edited in place from the
   * end backwards, so deleting a character does not shift the positions still to be visited, and
   * that same builder is returned as the replacement. Any other source is copied into a new string
   * holding only the accepted characters.
   */
  private static InputFilter nameInputFilter = new InputFilter() {
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
      if (source instanceof SpannableStringBuilder) {
        SpannableStringBuilder sourceAsSpannableBuilder = (SpannableStringBuilder) source;
        for (int i = end - 1; i >= start; i--) {
          char currentChar = source.charAt(i);
          if (!isValidNameChar(currentChar)) {
            sourceAsSpannableBuilder.delete(i, i + 1);
          }
        }
        return source;
      } else {
        StringBuilder filteredStringBuilder = new StringBuilder();
        for (int i = start; i < end; i++) {
          char currentChar = source.charAt(i);
          if (isValidNameChar(currentChar)) {
            filteredStringBuilder.append(currentChar);
          }
        }
        return filteredStringBuilder.toString();
      }
    }
  };
  
  /**
   * ASCII letters, digits, '.', '-' and '_' only; accented letters such as 'ç' and spaces are
   * rejected.
   */
  private static boolean isValidNameChar(char ch) {
    boolean result = ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9') || (ch == '.') || (ch == '-') || (ch == '_'));
    return result;
  }
  
  /**
   * In every row the label has weight 0 and the input weight 1, so the input takes the rest of the
   * row width.
   */
  private TableRow createGroupRow() {
    TableRow groupRow = new TableRow(this);
    txGrupo = CosmosCtrl.createLabel(groupRow, "Grupo", 0, 0);
    txGrupo.setPadding(10, 0, 10, 0);
    txGrupo.setLayoutParams(new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0));
    fieldGrupo = CosmosCtrl.createEdit(groupRow, 0, 0, LayoutParams.MATCH_PARENT);
    fieldGrupo.setLayoutParams(new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
    fieldGrupo.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    fieldGrupo.setFilters(new InputFilter[] { nameInputFilter });
    return groupRow;
  }
  
  private TableRow createServerRow() {
    TableRow serverRow = new TableRow(this);
    txServidor = CosmosCtrl.createLabel(serverRow, "Servidor", 0, 0);
    txServidor.setPadding(10, 0, 10, 0);
    txServidor.setLayoutParams(new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0));
    fieldServidor = CosmosCtrl.createEdit(serverRow, 0, 0, LayoutParams.MATCH_PARENT);
    fieldServidor.setLayoutParams(new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
    // Same filter as the group field, so a server name can hold only the characters
    // isValidNameChar accepts.
    fieldServidor.setFilters(new InputFilter[] { nameInputFilter });
    fieldServidor.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    return serverRow;
  }
  
  private TableRow createPortRow() {
    TableRow portRow = new TableRow(this);
    txPorta = CosmosCtrl.createLabel(portRow, "Porta", 0, 0);    
    txPorta.setPadding(10, 0, 10, 0);
    txPorta.setLayoutParams(new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0));
    fieldPorta = CosmosCtrl.createEdit(portRow, 0, 0, LayoutParams.MATCH_PARENT);
    fieldPorta.setLayoutParams(new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
    // Numeric keyboard only; the text is still parsed with Integer.parseInt later, so an empty
    // port throws NumberFormatException there.
    fieldPorta.setInputType(InputType.TYPE_CLASS_NUMBER);
    return portRow;
  }
  
  private TableRow createTimeoutRow() {
    TableRow timeoutRow = new TableRow(this);
    txTimeOut = CosmosCtrl.createLabel(timeoutRow, "Timeout", 0, 0);
    txTimeOut.setPadding(10, 0, 10, 0);
    txTimeOut.setLayoutParams(new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0));
    // Choices are kept as strings and parsed to int in setConnectionParams and
    // testServerConnection.
    spinTimeOut = CosmosCtrl.createCombobox(timeoutRow, 0, 0, LayoutParams.MATCH_PARENT, new String[] {"30", "60", "90"}, "Timeout");
    spinTimeOut.setLayoutParams(new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
    return timeoutRow;
  }
  
  private TableRow createBufferRow() {
    TableRow bufferRow = new TableRow(this);
    txBuffer = CosmosCtrl.createLabel(bufferRow, "Buffer", 0, 0);
    txBuffer.setPadding(10, 0, 10, 0);
    txBuffer.setLayoutParams(new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0));
    spinBuffer = CosmosCtrl.createCombobox(bufferRow, 0, 0, LayoutParams.MATCH_PARENT, new String[] {"2048", "4096", "8128", "10240"}, "Buffer");
    spinBuffer.setLayoutParams(new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
    return bufferRow;
  }
  
  private TableRow createTestRow() {
    TableRow testRow = new TableRow(this);
    // An empty label fills the first column so the Teste button lines up under the input column.
    CosmosCtrl.createLabel(testRow, "", 0, 0).setLayoutParams(new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0));
    buttonTeste = CosmosCtrl.createButton(testRow, "Teste", 0, 0, LayoutParams.MATCH_PARENT);
    buttonTeste.setLayoutParams(new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
    buttonTeste.setOnClickListener(this);
    return testRow;
  }

  private void loadComponents() {
    // Loads the stored configs first so the getters below return the saved values.
    ms.loadConfigs();
    fieldGrupo.setText(ms.getGroup());
    fieldServidor.setText(ms.getServer());
    fieldPorta.setText(Integer.toString(ms.getPort()));
    // searchValue gives a negative index when the stored value is not among the choices, which the
    // lines below replace.
    int timeOutValue = spinTimeOut.searchValue(String.valueOf(ms.getTimeout()));
    int bufferValue = spinBuffer.searchValue(String.valueOf(ms.getBuffer()));
    // A value that is not in the lists built in createTimeoutRow and createBufferRow is replaced
    // by index 1.
    timeOutValue = timeOutValue >= 0 ? timeOutValue : DEFAULT_TIMEOUT_INDEX;
    bufferValue = bufferValue >= 0 ? bufferValue : DEFAULT_BUFFER_INDEX;
    spinTimeOut.setSelection(timeOutValue);
    spinBuffer.setSelection(bufferValue);
  }

  /**
   * Trata os eventos dos botões da tela
   */
  @Override
  public void onClick(View v) {
    // The cast holds because this listener is set only on the five buttons created here; the
    // branches compare by identity.
    Button btn = (Button) v;
    try {
      if (btn == buttonTeste) { // Teste
        // A worker thread is needed because setUser waits for the login dialog and the test does
        // network work.
        Thread t = new Thread() {
          @Override
          public void run() {
            if (setUser()) testConnection();
          }
        };
        t.start();
      } else if (btn == buttonOk) {
        // If the port is not a number, setConnectionParams throws before finish, the catch below
        // shows the error and the screen stays open.
        setConnectionParams();
        finish();
      } else if (btn == buttonEdit) {
        // The button label decides the mode: "Editar" unlocks the fields, "Gravar" saves them and
        // locks them again.
        if (buttonEdit.getText().equals("Editar")) {
          setEditability(true);
        } else {
          setConnectionParams();
          setEditability(false);
        }
      } else if (btn == buttonCancel) {
        // Closes without saving; only values already saved by OK, Gravar or Receber remain in
        // MobileSync.
        finish();
      } else if (btn == buttonReceive) {        
        // The settings on screen are saved here, before the login is asked for. So they persist
        // even if the login is cancelled or the event blocks the transfer, and a port that is not
        // a number is reported by the catch below.
        setConnectionParams();
        Thread t = new Thread() {
          @Override
          public void run() {
            if (setUser()) {
              // executeSyncEvent comes from the base form; receiveFiles runs only when it returns
              // 0, any other code stops the transfer silently.
              int returnedCode = executeSyncEvent(CosmosEvent.MSyncBeforeReceive);
              if (returnedCode == 0) {
                receiveFiles();
              } 
            }
          }
        };
        t.start();        
      }
    } catch (Exception e) {
      AlertDialog alert = new AlertDialog.Builder(this).create();
      StringWriter sw = new StringWriter();
      PrintWriter pw = new PrintWriter(sw);
      alert.setTitle("Erro");
      e.printStackTrace(pw);
      alert.setMessage(e.getClass().getName() + ": " + e.getMessage() + "\n" + sw.toString());
      alert.show();
    }
  }
  
  /**
   * The progress panel is created before receive so receive can register it as listener; receive
   * catches every Exception, so detach is reached after failed transfers too.
   */
  private void receiveFiles() {
    msyncProgress();
    receive();
    msyncProgressPanel.detach();
  }
  
  private boolean setUser() {
    // The login dialog is built through createInUiThread because this runs on a worker thread and
    // views must be created on the UI thread.
    formLogin = (FormLogin) createInUiThread(new UiConstructor() {
      @Override
      public Object construct(Context context) {
        return new FormLogin(context, lastUser, lastPass);
      }
    });
    // showModal returns the button that closed the dialog, so this worker thread waits here;
    // setUser is only called from the threads started in onClick.
    Button btn = (Button) formLogin.showModal();
    if (formLogin.getPressedOkButton(btn)) {
      // Values are trimmed and remembered as defaults, then handed to MobileSync for login; Cancel
      // returns false and leaves both untouched.
      lastUser = formLogin.getFieldUser().getText().toString().trim();
      lastPass = formLogin.getFieldPass().getText().toString().trim();
      ms.setUser(lastUser);
      ms.setPassword(lastPass);
      return true;
    }
    return false;
  }

  /**
   * @see MobileSync#setGroup(String)
   * @see MobileSync#setServer(String)
   * @see MobileSync#setPort(int)
   * @see MobileSync#setTimeout(int)
   * @see MobileSync#setBuffer(int)
   */
  public void setConnectionParams() {
    String group = fieldGrupo.getText().toString().trim();
    String server = fieldServidor.getText().toString().trim();
    // All three numbers are parsed before any setter runs, so a bad port leaves MobileSync
    // unchanged and nothing is saved.
    int port = Integer.parseInt(fieldPorta.getText().toString().trim());
    int timeout = Integer.parseInt(spinTimeOut.getSelectedItem().toString());
    int buffer = Integer.parseInt(spinBuffer.getSelectedItem().toString());
    ms.setGroup(group);
    ms.setServer(server);
    ms.setPort(port);
    ms.setTimeout(timeout);
    ms.setBuffer(buffer);
    // Persists the values just set; loadComponents reads them back through loadConfigs the next
    // time the screen opens.
    ms.saveConfigs();
  }

  /**
   * Realiza o teste de conexão através das configurações atuais na tela
   * 
   * @see MobileSync#test(String, String, int, int, int)
   */
  public void testConnection() {
    // Conecta ao host
    try {
      testServerConnection();
    } catch (Exception e) {
      defaultMsg("N\u00e3o existe conexao ativa nesse aparelho. Verifique as configuracoes de rede.");
    }
  }

  /**
   * Chamada do teste em Mobile Sync
   * 
   * @see MobileSync#test(String, String, int, int, int)
   */
  public void testServerConnection() {
    // Efetuar a chamada do teste em Mobile Sync, passando os parâmetros contigos na tela
    defaultMsg(ms.test(fieldGrupo.getText().toString().trim(), fieldServidor.getText().toString().trim(), Integer.parseInt(fieldPorta.getText()
        .toString().trim()), Integer.parseInt(spinTimeOut.getSelectedItem().toString().trim()), Integer.parseInt(spinBuffer.getSelectedItem()
        .toString().trim())));
  }

  /**
   * Mensagens
   * 
   * @param msg Mensagem Completa do teste em Mobile Sync
   */
  public void defaultMsg(final String msg) {
    // Called from worker threads, so the dialog is built and shown on the UI thread through
    // runOnUiThread.
    this.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        AlertDialog.Builder msgBox = new AlertDialog.Builder(FormMSyncConfig.this);
        msgBox.setMessage(msg);
        msgBox.setNegativeButton("OK", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int id) {
            dialog.cancel();
          }
        });
        msgBox.show();
      }
    });
  }

  /**
   * The steps run in order connect, login, getAllFiles, convertPdbsToSql, logOff; an exception at
   * any step skips the rest, including logOff. MSyncAckNotReceivedException extends
   * MobileSyncException, so it lands in the first catch and gives the authentication message. The
   * finally block appends the elapsed time and shows msg whether the transfer succeeded or failed.
   */
  public void receive() {
    msg = "";
    Date dtInicio = new Date();
    try {
      // Callback para interface de progresso
      ms.setListener(msyncProgressPanel);
      // Socket
      ms.connect(fieldServidor.getText().toString().trim(), Integer.parseInt(fieldPorta.getText().toString().trim()));
      // Autenticacao em Mobile Sync
      ms.login(fieldGrupo.getText().toString().trim(), ms.getUser(), ms.getPassword(), "Recebimento(Tela de configuração)");
      // Busca arquivos do PC para o aparelho
      ms.getAllFiles("PCtoHH", ms.getLocalPctohh());
      // Arquivos recebidos. Converto para Sql.
      ms.convertPdbsToSql(ms.getLocalPctohh());
      // Desconecto o servidor Mobile Sync
      ms.logOff();
      // Counts files from this receive: 1 gives "(1 arquivo)", 3 give "(3 arquivos)", 0 gives the
      // nothing-to-receive message.
      int arquivosRecebidos = ms.getReceivedCount();
      if (arquivosRecebidos > 0) {
        msg = "Dados recebidos com sucesso! (" + arquivosRecebidos + (arquivosRecebidos > 1 ? " arquivos)" : " arquivo)");
      } else {
        msg = "Nenhum arquivo a receber.";
      }
    } catch (final MobileSyncException e) {
      msg = "Erro durante autenticacao: " + e.getMessage();
      if (SysParams.getInstance().DebugMode) Log.e("COSMOS.MSYNC", e.getClass() + ": " + e.getMessage());
    } catch (final SocketException e) {
      msg = "Erro durante conexao: " + e.getMessage();
      if (SysParams.getInstance().DebugMode) Log.e("COSMOS.MSYNC", e.getClass() + ": " + e.getMessage());
    } catch (final Exception e) {
      msg = "Erro durante transmissao: " + e.getMessage();
      if (SysParams.getInstance().DebugMode) Log.e("COSMOS.MSYNC", e.getClass() + ": " + e.getMessage());
      e.printStackTrace();
    } finally {
      Date dtFim = new Date();
      String tempo = timeVerification(dtInicio, dtFim);
      msg += tempo;
      threadMsgDialog();
    }
  }

  /**
   * Exibe ao usuário a mensagem montada pela função 'receive()'
   */
  public void threadMsgDialog() {
    defaultMsg(msg);
  }

  public void msyncProgress() {
    // The panel is built through createInUiThread, then attached to this activity; receiveFiles
    // detaches it after receive returns.
    msyncProgressPanel = MSyncProgressPanel.createInUiThread(this);
    msyncProgressPanel.attachTo(this);
  }

  /**
   * Calcula o tempo entre o início do recebimento e final dele
   * 
   * @param dtInicio Data Inicio
   * @param dtFim Data Fim
   * @return Tempo dado por minutos e segundos
   */
  private String timeVerification(Date dtInicio, Date dtFim) {
    String minutos = "";
    String segundos = "";
    // Whole seconds between the two dates: 10:00:45 to 10:01:10 gives 0 minutes 25 segundos.
    long elapsed = (dtFim.getTime() / 1000) - (dtInicio.getTime() / 1000);
    // 125 seconds elapsed gives 5 seconds and 2 minutes, shown as "2 minutos 5 segundos"; 0 or 1
    // keeps the singular, so 60 seconds gives "1 minuto 0 segundo".
    long seconds = elapsed % 60;
    segundos = seconds + " segundo";
    if (seconds > 1) {
      segundos += "s";
    }
    long minutes = elapsed / 60;
    // The minutes part is left empty when less than a minute has passed.
    if (minutes != 0) {
      minutos = minutes + " minuto";
      if (minutes > 1) {
        minutos += "s";
      }
    }
    // With no minutes the text becomes "Tempo decorrido:" followed by two spaces and the seconds,
    // because the empty minutes part is still joined with a space.
    return ("\nTempo decorrido: " + minutos + " " + segundos);
  }

  /**
   * formLogin is set only once setUser has run, so these read the last login dialog; unlike
   * lastUser and lastPass, the text is not trimmed.
   */
  public String getUserLogin() {
    return formLogin.getFieldUser().getText().toString();
  }

  public String getUserPassword() {
    return formLogin.getFieldPass().getText().toString();
  }
}
