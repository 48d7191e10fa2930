/*
 * Shows an exception to the user when run: the constructor keeps the exception and a Context, and
 * run() builds a CosmosDialog titled "Erro" whose body is the class name, message and printed
 * stack trace, with a single OK option.
 */
package cosmos.android.ui;

import android.content.Context;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ExceptionShower implements Runnable {
    private Exception exception;
    private Context context;

    public ExceptionShower(Exception ex, Context App) {
        this.exception = ex;
        this.context = App;
    }

    @Override
    public void run() {
        try {
            CosmosDialog d = new CosmosDialog(context);
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            String[] optionsYes = new String[]{"OK"};

            exception.printStackTrace(pw);
            d.setContent("Erro", exception.getClass().getName() + ": " + exception.getMessage() + "\n" + sw.toString(), optionsYes);
            d.show();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
