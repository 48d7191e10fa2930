/*
 * Form layer that adds command buttons and a version label on top of CosmosBaseForm. addCommand
 * keeps each command, creates a button for it in panelButtons with the command as its tag, and
 * publishes the button to scripts as "Command<id>". onClick reads the tag back and either opens
 * another form or runs a script asynchronously. applyStyles uses the same tag to apply
 * "#Command<id>" style rules. The position helpers expect AbsoluteLayout parameters on the view.
 */
package cosmos.android.ui;

import android.os.Bundle;
import android.view.Gravity;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.TextView;

import cosmos.android.CosmosUtils;
import cosmos.android.dataacess.CosmosControlObject;
import cosmos.android.dataacess.DBACore;
import cosmos.android.scrim.ScrVar;

import java.util.ArrayList;

public class FormCommands extends CosmosBaseForm implements View.OnClickListener {
	protected TextView labelVersion;

	/**
	 * Commands in the order they were added.
	 */
	private ArrayList<CosmosCommand> cmmds;
	private OrientationEventListener orientationListener;

	public FormCommands() {
		cmmds = new ArrayList<CosmosCommand>();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		labelVersion = CosmosCtrl.createLabel(panelUseful, CosmosUtils.getAppVersion(), 0, 0);
		labelVersion.getLayoutParams().width = LayoutParams.MATCH_PARENT;
		labelVersion.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
		labelVersion.setPadding(2, 2, 2, 2);
		// The version label is created hidden; callers turn it on with setShowVersion(true).
		setShowVersion(false);
	}

	public void addCommand(CosmosCommand cmmd, boolean ehPar) {
		cmmds.add(cmmd);
		// Names longer than 12 characters show the short name instead, e.g. a 13-character name
		// uses getShortName().
		String nome = (cmmd.getName().length() > 12 ? cmmd.getShortName() : cmmd.getName());
		Button b = CosmosCtrl.createButton(panelButtons, nome, 0, 0, LayoutParams.WRAP_CONTENT);
		// The tag is how onClick and applyStyles get back to the command for this button.
		b.setTag(cmmd);
		b.measure(0, 0);
		b.setOnClickListener(this);
		// Scripts reach this button through the variable "Command" plus the command id, e.g.
		// "Command7".
		publishVar("Command" + cmmd.getId(), new ScrVar(new CosmosControlObject(b, null)));
	}

	@Override
	public void onClick(View v) {
		Button b = (Button) v;
		CosmosCommand cmd = (CosmosCommand) b.getTag();

		// Type 1 navigates to a form, type 2 runs a script; any other type does nothing on click.
		switch (cmd.getTipo()) {
			case 1:
				FormControl.getInstance().goToForm(cmd.getIdFormToGo());
			break;

			case 2:
				// Loads the script text by the command's OnScript reference and runs it in the
				// background with no result processor.
				executeAsyncScript(DBACore.getInstance().loadScript(cmd.getOnScript()), null);
			break;
		}
	}

	public void setCommandPosition(View cmd, int x, int y) {
		AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, x, y);
		cmd.setLayoutParams(lp);
	}

	public void moveCommand(View cmd, int dx, int dy) {
		// The cast needs the view to already carry AbsoluteLayout parameters, e.g. from
		// setCommandPosition; a button at (10,20) moved by (5,-5) ends up at (15,15).
		AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) cmd.getLayoutParams();
		setCommandPosition(cmd, lp.x + dx, lp.y + dy);
	}

	public void updateCommands() {
	}

	@Override
	public void applyStyles() {
		super.applyStyles();
		CosmosStyleSheet styleSheet = getCosmosStyleSheet();

		if (styleSheet != null) {
			for (int i = 0; i < panelButtons.getChildCount(); i++) {
				View v = panelButtons.getChildAt(i);

				// Buttons without a command tag are left unstyled.
				if (v.getTag() != null) {
					String sId = ((CosmosCommand)v.getTag()).getId() + "";
					styleSheet.apply(v, "#Command" + sId);
				}
			}
		}
	}

	public void setShowVersion(boolean ehPar) {
		final boolean eh = ehPar;
		// runOnUiThread lets this be called from a non-UI thread; off the UI thread the change is
		// posted, so it may not be visible right away.
		runOnUiThread(() -> labelVersion.setVisibility(eh ? View.VISIBLE : View.GONE));
	}

	public boolean getShowVersion() {
		return labelVersion.getVisibility() == View.VISIBLE;
	}
}
