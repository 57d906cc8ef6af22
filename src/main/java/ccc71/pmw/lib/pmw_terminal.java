package ccc71.pmw.lib;

import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import ccc71.pmw.process.ShellCommand;

import java.util.ArrayList;

/**
 * Runs a typed command, as root when the su box is ticked, and lists each command followed by its
 * output lines and a separator.
 */
public class pmw_terminal extends pmw_activity {
	EditText commandInput;
	CheckBox suCheckBox;
	Button clearButton;
	Button historyButton;
	Button saveButton;
	Button fileButton;
	LinearLayout outputLayout;
	/**
	 * Commands run so far, each once, offered by the history menu.
	 */
	final ArrayList<String> history = new ArrayList<String>();
	/**
	 * The command running or last run; OutputHandler reads its output.
	 */
	ShellCommand shell;
	/**
	 * Receives the end of each command from its ShellCommand thread.
	 */
	final Handler superUser = new OutputHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (isFinishing())
			return;
		setContentView(R.layout.pmw_terminal);
		outputLayout = (LinearLayout) findViewById(R.id.terminal_output);
		commandInput = (EditText) findViewById(R.id.command_input);
		suCheckBox = (CheckBox) findViewById(R.id.su_checkbox);
		// Root commands are offered only when su works.
		suCheckBox.setEnabled(ShellCommand.suAvailable);
		findViewById(R.id.button_execute).setOnClickListener(new ExecuteClickListener(this));
		clearButton = (Button) findViewById(ViewIds.button_clear);
		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				outputLayout.removeAllViews();
			}
		});
		historyButton = (Button) findViewById(R.id.button_history);
		historyButton.setOnClickListener(new TerminalMenuClickListener(this));
		saveButton = (Button) findViewById(ViewIds.button_save);
		saveButton.setOnClickListener(new TerminalSaveClickListener(this));
		fileButton = (Button) findViewById(R.id.button_file);
		fileButton.setOnClickListener(new FileChooserClickListener(this));
	}

	/**
	 * Adds the command line ("$> command", plus " (su)" when run as root), then one line per output
	 * line and a separator, and gives the controls back.
	 */
	final void showOutput(ArrayList output) {
		TextView commandView = new TextView(this);
		commandView.setText("$> " + commandInput.getText().toString() + (suCheckBox.isChecked() ? " (su)" : ""));
		commandView.setOnClickListener(new HistoryClickListener(this));
		outputLayout.addView(commandView);
		int size = output.size();
		for (int i = 0; i < size; i++) {
			TextView line = new TextView(this);
			line.setText((String) output.get(i));
			line.setOnLongClickListener(new TerminalCopyLongClickListener(this));
			outputLayout.addView(line);
		}
		View separator = new View(this);
		separator.setBackgroundResource(DrawableIds.separator);
		outputLayout.addView(separator, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

		commandInput.setText("");
		commandInput.setEnabled(true);
		clearButton.setEnabled(true);
		suCheckBox.setEnabled(ShellCommand.suAvailable);
		historyButton.setEnabled(true);
		saveButton.setEnabled(true);
		fileButton.setEnabled(true);
		final ScrollView scroll = (ScrollView) findViewById(R.id.terminal_scroll);
		scroll.post(new Runnable() {
			@Override
			public void run() {
				scroll.fullScroll(View.FOCUS_DOWN);
			}
		});
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// The history menu: item i is history entry i.
		int size = history.size();
		for (int i = 0; i < size; i++)
			menu.add(0, i, i, history.get(i));
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id >= 0 && id < history.size()) {
			commandInput.setText(history.get(id));
			return true;
		}
		return super.onContextItemSelected(item);
	}
}
