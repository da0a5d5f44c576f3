/*
 * Builds a plain ListView of launcher_titles as the whole content view and listens for taps on it.
 * A tap looks up the class name at the same index in launcher_classes and loads it by reflection.
 * An Activity subclass is started directly. Any other class is created with its no-argument
 * constructor and its runIntent(Context) method is called. Any reflection failure becomes an
 * IllegalStateException that carries the class name.
 */
package com.renreria.tattoo.fonts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The launcher: lists the galleries and the store links of launcher_titles. A tap starts the
 * activity named at the same position of launcher_classes, or runs the intent of a Market class.
 */
public class MainActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.launcher_titles)));
        list.setOnItemClickListener(this);
        setContentView(list);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // launcher_classes must line up with launcher_titles in order and length; a position
        // beyond launcher_classes throws ArrayIndexOutOfBoundsException.
        String className = getResources().getStringArray(R.array.launcher_classes)[position];
        try {
            Class<?> entryClass = Class.forName(className);
            if (Activity.class.isAssignableFrom(entryClass)) {
                startActivity(new Intent(this, entryClass));
            } else {
                entryClass.getMethod("runIntent", Context.class).invoke(entryClass.newInstance(), this);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(className, e);
        }
    }
}
