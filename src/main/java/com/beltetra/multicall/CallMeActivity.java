/*
 * Shows contact entries for a region the user picks from a spinner. onResume asks the server for
 * the region list and fills the spinner, with one extra entry at position 0, then selects the
 * region whose id was saved earlier. Picking a region reaches onItemSelected, which asks the
 * server for that region's entries and fills the list. currentRegionID links the steps: it is read
 * from preferences in onCreate, used to choose the spinner position, changed on each selection and
 * saved again in onPause. The spinner titles, the region items and the list entries are kept in
 * fields that are refilled in place, and each refill is followed by notifyDataSetChanged.
 */
package com.beltetra.multicall;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.beltetra.multicall.entity.OurInfoItem;
import com.beltetra.multicall.entity.RegionItem;
import com.beltetra.multicall.global.GLOBAL;
import com.beltetra.multicall.global.LanguageUtils;
import com.beltetra.multicall.global.MySharedPreference;
import com.beltetra.multicall.global.NET;
import com.beltetra.multicall.listadapter.OurInfoListAdapter;
import com.beltetra.multicall.listadapter.SpinnerArrayAdapter;

import es.dmoral.toasty.Toasty;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CallMeActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {
    /**
     * Filled by refreshList and cleared when position 0 is picked; the list adapter is built over
     * this list instance.
     */
    List<OurInfoItem> sellerList = new ArrayList<>();
    OurInfoListAdapter adapter;
    @BindView(R.id.list_callme)
    ListView list_callme;
    private SpinnerArrayAdapter spinnerAdapter;
    @BindView(R.id.spinner_region)
    Spinner spinner_region;
    /**
     * Holds only real regions, so regionList index i matches spinner position i + 1, because
     * regionTitleList has one extra entry at index 0.
     */
    private List<RegionItem> regionList = new ArrayList<>();
    private List<String> regionTitleList = new ArrayList<>();
    /**
     * Zero means no region chosen; onPause saves the value and onCreate reads it back.
     */
    private int currentRegionID = 0;
    @Override
    protected void attachBaseContext(Context newBase) {
        // The wrapped context becomes the base this activity uses for later resource lookups such
        // as getString.
        super.attachBaseContext(LanguageUtils.wrapContext(newBase));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_callme);
        // Keeps the display on while this screen is in front.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ButterKnife.bind(this);
        initCustomActionBar();
        adapter = new OurInfoListAdapter(this, R.layout.item_callme, sellerList);
        list_callme.setAdapter(adapter);

        spinnerAdapter  = new SpinnerArrayAdapter(this, regionTitleList);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_region.setAdapter(spinnerAdapter);
        spinner_region.setOnItemSelectedListener(this);

        // Read after the spinner listener is attached; the spinner is still empty here, and the
        // saved id is only matched once getRegionInfo has loaded the regions.
        currentRegionID = MySharedPreference.getRegionID(getApplicationContext());
    }
    @Override
    protected void onResume() {
        super.onResume();
        // The regions are fetched on every resume, not only in onCreate, so the spinner is rebuilt
        // each time the screen comes back.
        getRegionInfo();
    }
    private void getRegionInfo()
    {
        GLOBAL.showProgressBar(this, getString(R.string.msg_loading));
        // The request runs through Retrofit's enqueue, so both callbacks below run later, after
        // onResume has returned.
        NET.get_regions("111").enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response.body()==null)
                    {
                        GLOBAL.hideProgressBar();
                        return;
                    }
                    String responseResult = response.body().string();
                    JSONObject jsonObject = new JSONObject(responseResult);
                    String code = jsonObject.getString("code");
                    String msg = jsonObject.getString("msg");
                    // The server reports its own status in the JSON field code; only the string
                    // 200 counts as success, and any other value shows the error toast.
                    if (code.equals("200")) {
                        String data = jsonObject.getString("data");
                        JSONArray jsonArray = new JSONArray(data);

                        regionList.clear();
                        regionTitleList.clear();

                        // Position 0 of the spinner is this extra entry, which onItemSelected
                        // handles by clearing the list.
                        regionTitleList.add(getString(R.string.请选择));
                        int curIndex = 0;
                        for (int i =0;i<jsonArray.length();i++)
                        {
                            JSONObject jsonObject1 = (JSONObject)jsonArray.get(i);
                            RegionItem regionItem = new RegionItem();
                            regionItem.setTitle(jsonObject1.getString("title"));
                            regionItem.setId(jsonObject1.getString("id"));
                            regionTitleList.add(regionItem.getTitle());
                            regionList.add(regionItem);
                            // Picks the spinner position of the saved region; for example, if the
                            // saved id is 7 and the third region (i = 2) has id 7, curIndex
                            // becomes 3. If no id matches, curIndex stays 0 and the extra entry is
                            // selected.
                            if (currentRegionID == Integer.parseInt(regionItem.getId()))
                            {
                                curIndex = i+1;
                            }
                        }
                        spinnerAdapter.notifyDataSetChanged();
                        // A change of selection reaches onItemSelected, and that callback, not
                        // this one, starts the seller request.
                        spinner_region.setSelection(curIndex, true);
                    } else {
                        Toasty.error(getApplicationContext(), getString(R.string.msg_server_data_error)).show();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                GLOBAL.hideProgressBar();
            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Toasty.error(getApplicationContext(), getString(R.string.msg_server_data_error)).show();
                GLOBAL.hideProgressBar();
            }
        });
    }
    /**
     * Empties sellerList before sending the request, and appends one entry per element of data
     * when a code 200 reply arrives. The JSON key telephone is stored as the phone field.
     */
    private void refreshList(String regionId)
    {
        sellerList.clear();
        GLOBAL.showProgressBar(this, getString(R.string.msg_loading));
        NET.get_seller_info(regionId).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response.body()==null)
                    {
                        GLOBAL.hideProgressBar();
                        return;
                    }
                    String responseResult = response.body().string();
                    JSONObject jsonObject = new JSONObject(responseResult);
                    String code = jsonObject.getString("code");
                    String msg = jsonObject.getString("msg");
                    if (code.equals("200")) {
                        String data = jsonObject.getString("data");
                        JSONArray jsonArray = new JSONArray(data);
                        for (int i =0;i<jsonArray.length();i++)
                        {
                            JSONObject jsonObject1 = (JSONObject)jsonArray.get(i);
                            OurInfoItem callMe = new OurInfoItem();
                            callMe.setTitle(jsonObject1.getString("title"));
                            callMe.setCountry(jsonObject1.getString("country"));
                            callMe.setWebsite(jsonObject1.getString("website"));
                            callMe.setPhone(jsonObject1.getString("telephone"));
                            callMe.setEmail(jsonObject1.getString("email"));
                            sellerList.add(callMe);
                        }
                        // Called only on success; on an error reply the list stays empty, but the
                        // adapter is not notified of the earlier clear.
                        adapter.notifyDataSetChanged();
                    } else {
                        Toasty.error(getApplicationContext(), getString(R.string.msg_server_data_error)).show();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                GLOBAL.hideProgressBar();
            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Toasty.error(getApplicationContext(), getString(R.string.msg_server_data_error)).show();
                GLOBAL.hideProgressBar();
            }
        });
    }
    /********************************
     * 开启自定义任务栏
     * @return true:成功 false:失败
     ********************************/
    private boolean initCustomActionBar() {
        // Returns false when the activity has no action bar; in that case the title and back
        // button are not set up.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) {
            return false;
        }
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(R.layout.top_back_center_bar);

        TextView txt_actionbar_title = (TextView) actionBar.getCustomView().findViewById(R.id.txt_actionbar_title);
        txt_actionbar_title.setText(getString(R.string.activity_callme));

        View img_actionbar_back = actionBar.getCustomView().findViewById(R.id.img_actionbar_back);
        img_actionbar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow in the custom bar closes this screen.
                finish();
            }
        });

        return true;
    }
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 has no region behind it, so the list is emptied in place without a request,
        // and 0 is stored as the region id.
        if (position == 0)
        {
            sellerList.clear();
            adapter.notifyDataSetChanged();
            currentRegionID = 0;
        }
        else
        {
            // Shifts by one to skip the extra entry; position 3, for example, reads
            // regionList.get(2).
            currentRegionID = Integer.parseInt(regionList.get(position - 1).getId());
            refreshList(regionList.get(position-1).getId());
        }
    }
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves the region chosen last, so the next onCreate, or the next getRegionInfo within
        // this instance, can select it again.
        MySharedPreference.setRegionID(currentRegionID, getApplicationContext());
    }
}
