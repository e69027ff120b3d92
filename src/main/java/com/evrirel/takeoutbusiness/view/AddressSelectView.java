/*
 * A compound view for picking a province, then a city, then a county, each list loaded from the
 * server. A row of tabs shows the path chosen so far, and its last tab is either the prompt for
 * the next level or the final pick. The list below shows the options for the current level.
 * Picking an option records it in alreadySelectDatas, renames the last tab, then appends the next
 * prompt and loads that level, or, after the third pick, reports the path to the confirm listener.
 * The number of tabs decides which level a pick belongs to. Tapping an earlier tab cuts the path
 * back to that level and reloads its options.
 */
package com.evrirel.takeoutbusiness.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrirel.takeoutbusiness.R;
import com.evrirel.takeoutbusiness.model.AddressModel;
import com.evrirel.takeoutbusiness.model.BaseListModel;
import com.evrirel.takeoutbusiness.net.OkHttpClientManager;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.List;

public class AddressSelectView extends RelativeLayout {
    private View rootView;
    private LinearLayout tab;
    private RecyclerView rv;
    /**
     * Only ever handed to the adapter as an empty list, which clears the options shown while the
     * next level loads.
     */
    private List<AddressModel>addressDatas;
    /**
     * Chosen path in level order (province, city, county). Entry i matches tab i. It stays null
     * until the first pick.
     */
    private List<AddressModel>alreadySelectDatas;
    private AddressAdapter addressAdapter;
    private Context mC;
    private OnTabClickListEner onTabClickListEner;
    public OnSelectConfirmListEner onSelectConfirmListEner;
    /**
     * Name that was held at a tab when that tab was tapped. The adapter colours list rows with the
     * same name so the earlier choice stands out.
     */
    private String clickText;

    public AddressSelectView(Context context) {
        super(context);
        init(context);
    }

    public AddressSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AddressSelectView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mC=context;
        // Passing this as the root attaches the inflated layout to this view, so rootView is this
        // view itself.
        rootView=inflate(mC, R.layout.view_address_select,this);
        tab=rootView.findViewById(R.id.tab);
        rv=rootView.findViewById(R.id.rv);
        initList();
        initView();
    }
    private void initList() {
        rootView.findViewById(R.id.tvQ).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
               // Before any pick, alreadySelectDatas is still null and that null is what the
               // listener receives.
               if(onSelectConfirmListEner!=null){
                   onSelectConfirmListEner.onConfirm(alreadySelectDatas);
               }
            }
        });
        setOnTabClickListEner(new OnTabClickListEner() {
            @Override
            public void onTabClick(View view, int position) {
                 if(alreadySelectDatas==null)return;
                 // The last tab is the active prompt or the final pick, so there is nothing to go
                 // back to.
                 if(position==tab.getChildCount()-1)return;//点击最后一个不处理
                if(alreadySelectDatas.size()>position){
                    clickText=alreadySelectDatas.get(position).name;
                }
                // Going back to the province level clears the whole path and rebuilds the tabs
                // from scratch.
                if(position==0){
                    if(alreadySelectDatas!=null)alreadySelectDatas.clear();
                    tab.removeAllViews();
                    addTab("选择省");
                    getProvince();
                }else{
                    List<AddressModel>datas=new ArrayList<AddressModel>();
                    // Keeps the first position entries. For example, with path [P, C] and tabs [P,
                    // C, 选择区], tapping tab 1 keeps [P] and rebuilds a single tab P.
                    if(alreadySelectDatas.size()>=position) {
                        for (int i = 0; i < position; i++) {
                            datas.add(alreadySelectDatas.get(i));
                        }
                    }
                    alreadySelectDatas.clear();
                    alreadySelectDatas.addAll(datas);
                    tab.removeAllViews();
                    for (int i = 0; i <alreadySelectDatas.size(); i++) {
                        addTab(alreadySelectDatas.get(i).name);
                    }
                    // With addToSelection false nothing is re-added. The rebuilt tabs now end on
                    // the last kept level, so this appends the prompt for the clicked level and
                    // reloads its options.
                    selectPostion(alreadySelectDatas.get(alreadySelectDatas.size()-1),false);
                }
            }
        });
    }

    private void initView(){
        addTab("选择省");

        rv.setLayoutManager(new LinearLayoutManager(mC));
        addressAdapter=new AddressAdapter(mC,null);
        rv.setAdapter(addressAdapter);
        getProvince();
    }

    /**
     * Appends a tab and marks it as the active one. Existing tabs are greyed and the new one is
     * red.
     */
    private void addTab(String name){
        for (int i = 0; i <tab.getChildCount(); i++) {
            ((TextView)tab.getChildAt(i)).setTextColor(getResources().getColor(R.color.color_text2));
        }
        TextView textView=new TextView(mC);
        // The tag is the tab's index when it is added, and it becomes the position passed to
        // onTabClick. This stays correct because tabs are only ever appended or all removed.
        textView.setTag(tab.getChildCount());
        textView.setText(name);
        textView.setTextSize(16);
        textView.setPadding(20, 0, 0, 0);
        textView.setTextColor(getResources().getColor(R.color.color_red));
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(onTabClickListEner!=null){
                    onTabClickListEner.onTabClick(textView, (Integer) textView.getTag());
                }
            }
        });
        tab.addView(textView);
    }
    /**
     * Loads the cities of a province id into the list. A request error shows a generic toast, a
     * non-200 status or missing data shows the server message, and a null response is ignored.
     */
    private void getCity(int provience){
        String url=mC.getResources().getString(R.string.request_url)+"/app/merchantsRederFacility/getCity?province="+provience;
        OkHttpClientManager.getAsyn(url,
                new OkHttpClientManager.ResultCallback<BaseListModel<AddressModel>>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        Toast.makeText(mC, "系统错误", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onResponse(BaseListModel<AddressModel> response) {
                        if(response!=null){
                            if (response.status == 200&&response.data!=null) {
                                addressAdapter.setDatas(response.data);
                                addressAdapter.notifyDataSetChanged();
                            } else {
                                Toast.makeText(mC, response.message, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
    }
    /**
     * Loads the counties of a city id, with the same error handling as getCity.
     */
    private void getCounty(int cityid){
        String url=mC.getResources().getString(R.string.request_url)+"/app/merchantsRederFacility/getCounty?city="+cityid;
        OkHttpClientManager.getAsyn(url,
                new OkHttpClientManager.ResultCallback<BaseListModel<AddressModel>>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        Toast.makeText(mC, "系统错误", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onResponse(BaseListModel<AddressModel> response) {
                        if(response!=null){
                            if (response.status == 200&&response.data!=null) {
                                addressAdapter.setDatas(response.data);
                                addressAdapter.notifyDataSetChanged();
                            } else {
                                Toast.makeText(mC, response.message, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
    }
    /**
     * Loads the province list. It runs on init and whenever the path is reset from tab 0.
     */
    private void getProvince(){
        String url=mC.getResources().getString(R.string.request_url)+"/app/merchantsRederFacility/getProvince";
        OkHttpClientManager.getAsyn(url,
                new OkHttpClientManager.ResultCallback<BaseListModel<AddressModel>>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        Toast.makeText(mC, "系统错误", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onResponse(BaseListModel<AddressModel> response) {
                        if(response!=null){
                            if (response.status == 200&&response.data!=null) {
                                addressAdapter.setDatas(response.data);
                                addressAdapter.notifyDataSetChanged();
                            } else {
                                Toast.makeText(mC, response.message, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
    }

    /**
     * Handles a pick at the level of the last tab. The tab count before any tab is added sets the
     * level: 1 means a province was picked and cities load, 2 means a city was picked and counties
     * load, and 3 means a county was picked and the confirm listener fires.
     */
    private void selectPostion(AddressModel address,boolean addToSelection){
        // Scrolls back to the top so the new level's list starts at its first row.
        rv.scrollToPosition(0);
        if(alreadySelectDatas==null)alreadySelectDatas=new ArrayList<AddressModel>();
        // Tab clicks pass false because the kept path already ends with this address.
        if(addToSelection)alreadySelectDatas.add(address);
        if(addressDatas==null)addressDatas=new ArrayList<AddressModel>();
        else addressDatas.clear();
        ((TextView)tab.getChildAt(tab.getChildCount()-1)).setText(address.name);
        if(tab.getChildCount()==1){
            addTab("选择市");
            // The province id is at index 0 of the path and the city id is at index 1.
            getCity(alreadySelectDatas.get(0).id);
        }else if(tab.getChildCount()==2){
            addTab("选择区");
            getCounty(alreadySelectDatas.get(1).id);
        }else{
            if(onSelectConfirmListEner!=null)onSelectConfirmListEner.onConfirm(alreadySelectDatas);
        }
        // Empties the list straight away. A level that was requested fills it again when its
        // response arrives, but after the county pick it stays empty.
        addressAdapter.setDatas(addressDatas);
    }

    /**
     * Private, so it is only set by initList.
     */
    private void setOnTabClickListEner(OnTabClickListEner onTabClickListEner){
        this.onTabClickListEner=onTabClickListEner;
    }

    /**
     * Receives the path after a county is picked and whenever the confirm button is tapped.
     */
    public void setOnSelectConfirmListEner(OnSelectConfirmListEner onSelectConfirmListEner){
        this.onSelectConfirmListEner=onSelectConfirmListEner;
    }

    interface OnTabClickListEner{
        void onTabClick(View view,int position);
    }
    public interface OnSelectConfirmListEner{
        void onConfirm(List<AddressModel> selected);
    }

    /**
     * Shows the options for one level. Tapping a row feeds it to selectPostion.
     */
    private class AddressAdapter  extends RecyclerView.Adapter<AddressAdapter.Vh> {
        private Context context;
        private List<AddressModel>datas;
        public AddressAdapter(Context context,List<AddressModel>datas) {
           this.context=context;
            if(datas==null)this.datas=new ArrayList<AddressModel>();
            else this.datas=datas;
        }

        /**
         * Keeps the given list itself rather than a copy and refreshes the rows. A null list shows
         * nothing.
         */
        public void setDatas(List<AddressModel>datas){
            if(datas==null)this.datas=new ArrayList<AddressModel>();
            else this.datas=datas;
            notifyDataSetChanged();
        }

        @Override
        public Vh onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Vh(LayoutInflater.from(context).inflate(R.layout.item_address,parent,false));
        }

        @Override
        public void onBindViewHolder(Vh holder, int position) {
            holder.tv.setText(datas.get(position).name);
            holder.tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Uses the position captured when the row was bound to look up the item in the
                    // list held at click time.
                    selectPostion(datas.get(position),true);
                }
            });
            // TextUtils.equals treats two nulls as equal, so before any tab tap a row whose name
            // is null also gets the highlight colour.
            if(TextUtils.equals(datas.get(position).name, clickText)){
                holder.tv.setTextColor(context.getResources().getColor(R.color.color_text8));
            }else{
                holder.tv.setTextColor(context.getResources().getColor(R.color.color_text2));
            }
        }

        @Override
        public int getItemCount() {
            return datas.size();
        }

        class Vh extends RecyclerView.ViewHolder
        {
            public TextView tv;
            public Vh(View itemView) {
                super(itemView);
                tv=itemView.findViewById(R.id.tv);
            }
        }
    }

}
