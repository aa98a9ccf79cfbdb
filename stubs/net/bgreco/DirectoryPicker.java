// Stand-in for net.bgreco.DirectoryPicker, a folder chooser served nowhere: lists the folders under
// external storage, opens one on a tap, and returns the folder shown in the "chosenDir" extra.
package net.bgreco;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class DirectoryPicker extends Activity {

    /**
     * Private here, while the library exposes this key as a public constant.
     */
    private static final String CHOSEN_DIRECTORY = "chosenDir";

    private File mStartDir;
    private File mDir;
    private final ArrayList<String> mNames = new ArrayList<String>();
    private ArrayAdapter<String> mAdapter;
    private Button mChoose;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No intent extra is read, so every pick starts at external storage; the library's picker
        // takes its start folder and hidden-folder choice from extras.
        mStartDir = Environment.getExternalStorageDirectory();

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        mChoose = new Button(this);
        mChoose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK, new Intent().putExtra(CHOSEN_DIRECTORY, mDir.getAbsolutePath()));
                finish();
            }
        });
        ListView list = new ListView(this);
        mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mNames);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                show(new File(mDir, mNames.get(position)));
            }
        });
        root.addView(mChoose);
        root.addView(list);
        setContentView(root);
        show(mStartDir);
    }

    /** Lists the visible folders in dir, sorted by name. */
    private void show(File dir) {
        mDir = dir;
        setTitle(dir.getAbsolutePath());
        mChoose.setText(getString(android.R.string.ok) + ": " + dir.getName());
        mNames.clear();
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory() && !f.getName().startsWith(".")) {
                    mNames.add(f.getName());
                }
            }
        }
        Collections.sort(mNames);
        mAdapter.notifyDataSetChanged();
    }

    /** Back goes up one folder until the start folder, then leaves without a result. */
    @Override
    public void onBackPressed() {
        if (mDir.equals(mStartDir)) {
            super.onBackPressed();
        } else {
            show(mDir.getParentFile());
        }
    }
}
