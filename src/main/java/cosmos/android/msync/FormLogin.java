package cosmos.android.msync;

import android.content.Context;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cosmos.android.CosmosUtils;
import cosmos.android.ui.CosmosDialog;

/**
 * Tela para solicitação do usuário e senha no Mobile Sync. A apropriada
 * utilização é obter qual o botão foi pressionado através do método
 * 'getPressedOkButton(button)'. Se o botão pressionado foi o ok, o usuário
 * pode recuperar os campos preenchidos através do método 'getFieldUser()' e
 * getFieldPass()'
 */
public class FormLogin extends CosmosDialog {

  /**
   * fieldUser and fieldPass stay null until onCreate runs, so getFieldUser and getFieldPass return
   * null before the dialog is shown.
   */
  private EditText          fieldUser         = null;
  private EditText          fieldPass         = null;

  private TextView          txUser;
  private TextView          txPassword;

  private Button            btOk;
  private Button            btCancel;

  private LinearLayout      linearLayoutBase;
  private LinearLayout      linearLayoutPass;
  private LinearLayout      linearLayoutUser;
  private LinearLayout      linearLayoutButtons;
  LinearLayout.LayoutParams linearParams;
  LinearLayout.LayoutParams fieldParams;

  /**
   * These are the initial texts for the two fields. They are copied into the EditTexts in
   * setValuesComponents.
   */
  private String            user;
  private String            pass;

  private Context           context;

  /**
   * Recebe os defaults para usuario e senha
   * 
   * @param context
   */
  public FormLogin(Context context, String user, String pass) {
    super(context);
    this.user = user;
    this.pass = pass;
  }

  public void setUser(String user) {
    this.user = user;
    // Before onCreate the field does not exist yet, so only the stored value changes, and onCreate
    // applies it later.
    if (fieldUser != null) fieldUser.setText(user);
  }

  public void setPass(String pass) {
    this.pass = pass;
    if (fieldPass != null) fieldPass.setText(pass);
  }

  /**
   * @see android.app.Dialog#Dialog(Context)
   */
  public FormLogin(Context context) {
    super(context);
  }

  /**
   * Retorna o EditText para digitar o campo usuário
   * 
   * @return EditText
   */
  public EditText getFieldUser() {
    return fieldUser;
  }

  public void setFieldUser(String value) {
    // Unlike setUser, this has no null check, so it throws NullPointerException if called before
    // onCreate.
    fieldUser.setText(value);
  }

  /**
   * Retorna o EditText para digitar a senha
   * 
   * @return EditText
   */
  public EditText getFieldPass() {
    return fieldPass;
  }

  public void setFieldPass(String value) {
    fieldPass.setText(value);
  }

  /**
   * Chama a construção da tela
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The context must be set first, because every view built in the next steps is created with
    // this.context.
    setContext();
    initLayouts();
    initComponents();
    setValuesComponents();
    setDefaultWidth();
    // The same linearParams instance is shared by all three row layouts.
    setLayoutParams();
    setFieldsParams();
    addComponentsLayout();
    // The base layout is filled completely by addComponentsLayout before it becomes the content
    // view.
    setContentView(linearLayoutBase);
  }

  private void setContext() {
    this.context = this.getContext();
  }

  private void initLayouts() {
    linearLayoutBase = new LinearLayout(this.context);
    linearLayoutUser = new LinearLayout(this.context);
    linearLayoutPass = new LinearLayout(this.context);
    linearLayoutButtons = new LinearLayout(this.context);
  }

  private void initComponents() {
    setTitle("Login");
    txUser = new TextView(this.context);
    txPassword = new TextView(this.context);
    fieldUser = new EditText(this.context);
    fieldPass = new EditText(this.context);
    btOk = new Button(this.context);
    btOk.setOnClickListener(this);
    btCancel = new Button(this.context);
    btCancel.setOnClickListener(this);
  }

  private void setValuesComponents() {
    txUser.setText("Usuário");
    txPassword.setText("Senha");
    fieldUser.setText(user);
    fieldPass.setText(pass);
    btOk.setText("Ok");
    btCancel.setText("Cancelar");
  }

  private void setDefaultWidth() {
    txUser.setWidth(CosmosUtils.dpToPixels(70));
    txPassword.setWidth(CosmosUtils.dpToPixels(70));
    fieldUser.setWidth(CosmosUtils.dpToPixels(140));
    fieldPass.setWidth(CosmosUtils.dpToPixels(140));
    // Weight 1 on both buttons makes Ok and Cancelar split the button row evenly, each at least 80
    // dp wide.
    btOk.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
    btOk.setMinimumWidth(CosmosUtils.dpToPixels(80));
    btCancel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
    btCancel.setMinimumWidth(CosmosUtils.dpToPixels(80));
  }

  private void setLayoutParams() {
    linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    linearLayoutUser.setLayoutParams(linearParams);
    linearLayoutPass.setLayoutParams(linearParams);
    linearLayoutButtons.setLayoutParams(linearParams);
    linearLayoutBase.setOrientation(LinearLayout.VERTICAL);
    // Padding is given in raw pixels, not converted with dpToPixels like the widths above.
    linearLayoutBase.setPadding(8, 8, 8, 8);
  }

  private void setFieldsParams() {
    fieldParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    // These params replace the layout params of the fields and are applied after setWidth in
    // setDefaultWidth.
    fieldUser.setLayoutParams(fieldParams);
    fieldPass.setLayoutParams(fieldParams);
  }

  private void addComponentsLayout() {
    linearLayoutUser.addView(txUser);
    linearLayoutUser.addView(fieldUser);
    linearLayoutPass.addView(txPassword);
    linearLayoutPass.addView(fieldPass);
    linearLayoutButtons.addView(btOk);
    linearLayoutButtons.addView(btCancel);
    linearLayoutBase.addView(linearLayoutUser);
    linearLayoutBase.addView(linearLayoutPass);
    linearLayoutBase.addView(linearLayoutButtons);
  }

  /**
   * Retorna se o botão pressionado foi o 'Ok'
   * 
   * @param btn Botão referência
   * @return TRue se o botão pressioando foi o 'Ok', false caso contrário
   */
  public boolean getPressedOkButton(Button btn) {
    // A null button, such as a dialog closed without a button, counts as not Ok.
    return ((btn != null) && (btn.equals(btOk)));
  }

}
