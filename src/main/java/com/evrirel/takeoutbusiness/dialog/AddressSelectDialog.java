package com.evrirel.takeoutbusiness.dialog;

import android.app.Dialog;
import android.content.Context;

import com.evrirel.takeoutbusiness.R;
import com.evrirel.takeoutbusiness.model.AddressModel;
import com.evrirel.takeoutbusiness.view.AddressSelectView;

import java.util.List;

/**
 * Province, city and county picker (AddressSelectView) in a dialog. A full pick hands the joined
 * names, each name, the county id and the city id to the listener and closes.
 */
public class AddressSelectDialog extends Dialog {
    private DialogClickLisener listener;

    public void setListener(DialogClickLisener listener) {
        this.listener = listener;
    }

    public AddressSelectDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.dialog_address_select);
        AddressSelectView addressSelectView = findViewById(R.id.address_select);
        addressSelectView.setOnSelectConfirmListEner(new AddressSelectView.OnSelectConfirmListEner() {
            @Override
            public void onConfirm(List<AddressModel> selected) {
                // The confirm button can report fewer than three levels; only a full pick counts.
                if (selected == null || selected.size() < 3) return;
                AddressModel province = selected.get(0), city = selected.get(1), county = selected.get(2);
                listener.positive(province.name + city.name + county.name, province.name, city.name, county.name, county.id, city.id);
                dismiss();
            }
        });
    }

    public interface DialogClickLisener {
        void positive(String fullAddress, String province, String city, String county, int countyId, int citiesId);
    }
}
