/*
 * Reuses the house detail layout but fills in only the building area, with a fixed 98 followed by
 * the square-metre unit from getSquare.
 */
package com.obvivan.salehelper.fragment.personal;

import android.widget.TextView;

import com.obvivan.salehelper.fragment.abstracts.IFragment;
import com.obvivan.salehelper.manage.R;

public class HouseInfoFragment extends IFragment {
    TextView buildingArea;
    @Override
    protected int getLayoutId() {
        return R.layout.choice_house_info_fragment;
    }

    @Override
    protected void initView() {
        buildingArea=(TextView)$(R.id.building_area);
        // Shows "98m²"; 178 is the Unicode superscript two.
        buildingArea.setText(98+getSquare());
    }
  public String  getSquare(){
      char c=178;
      return "m"+String.valueOf(c);
  }
    @Override
    protected void initData() {
    }
}
