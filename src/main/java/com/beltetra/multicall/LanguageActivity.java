/*
 * Lists the app's languages with one row marked and returns the chosen language's 1-based index as
 * the activity result code. onCreate reads the "language" extra, where 0 means none chosen. In
 * that case the system locale is matched against GLOBAL.LOCALES to pick a default. Tapping a row
 * moves the mark and refreshes the adapter. The back icon and the hardware back key both return
 * the current index and finish. Entry i of GLOBAL.LOCALES and entry i of GLOBAL.LANGUAGES both map
 * to code i+1, so the two arrays must line up.
 */
package com.beltetra.multicall;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.beltetra.multicall.entity.LanguageItem;
import com.beltetra.multicall.global.GLOBAL;
import com.beltetra.multicall.global.LanguageUtils;
import com.beltetra.multicall.listadapter.LanguageListAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LanguageActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    @BindView(R.id.list_language) ListView list_language;

    List<LanguageItem> languageList = new ArrayList<>();
    LanguageListAdapter adapter;
    /**
     * Holds the 1-based index into GLOBAL.LANGUAGES. onCreate, onItemClick and both exit paths
     * share it.
     */
    int language;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LanguageUtils.wrapContext(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ButterKnife.bind(this);

        initCustomActionBar();

        language = getIntent().getIntExtra("language", 0);

        if(language == 0){
            String locale ="";
            // From API 24 the first entry of the system-wide locale list is used; older versions
            // use the JVM default locale. Both are turned into Locale.toString form, such as
            // "en_US".
            if (Build.VERSION.SDK_INT >= 24) {
                locale = Resources.getSystem().getConfiguration().getLocales().get(0).toString();
            }else{
                locale = Locale.getDefault().toString();
            }
            for(int i=0;i<GLOBAL.LOCALES.length;i++){
                // The test is a substring test, so an entry matches any locale string that
                // contains it. The first matching entry wins, and its index i becomes code i+1.
                if(locale.contains(GLOBAL.LOCALES[i])){
                    language = i+1;
                    break;
                }
            }
            // When no entry matches, the code falls back to 2, the second entry of
            // GLOBAL.LANGUAGES.
            if(language == 0)
                language = 2;
        }

        // One row is marked when language lies in 1..LANGUAGES.length. An extra outside that range
        // leaves every row unmarked.
        for(int i=0;i<GLOBAL.LANGUAGES.length;i++){
            LanguageItem languageItem = new LanguageItem();
            languageItem.setLanguage_name(GLOBAL.LANGUAGES[i]);
            if(language == i+1){
                languageItem.setSelected(true);
            }else{
                languageItem.setSelected(false);
            }
            languageList.add(languageItem);
        }

        adapter = new LanguageListAdapter(this, R.layout.item_language, languageList);
        list_language.setAdapter(adapter);
        list_language.setOnItemClickListener(this);

    }

    private boolean initCustomActionBar(){
        ActionBar mActionBar = getSupportActionBar();
        if (mActionBar == null) {
            return false;
        }

        mActionBar.setDisplayShowCustomEnabled(true);
        mActionBar.setCustomView(R.layout.top_back_center_bar);
        TextView title = (TextView) mActionBar.getCustomView().findViewById(R.id.txt_actionbar_title);
        title.setText(getString(R.string.activity_language));

        ImageView back = (ImageView)mActionBar.getCustomView().findViewById(R.id.img_actionbar_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(language);
                finish();
            }
        });
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // Position 0 maps to code 1. The loop clears every other row, so at most one row stays
        // marked after the redraw.
        language = position+1;
        for(int i=0;i<languageList.size();i++){
            if(language == i+1){
                languageList.get(i).setSelected(true);
            }else{
                languageList.get(i).setSelected(false);
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The system back key returns the language code the same way as the back icon.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(language);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
