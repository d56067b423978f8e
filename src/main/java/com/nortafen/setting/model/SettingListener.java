/*
 * Callbacks a settings view implements to receive loaded member, city and region data and to
 * toggle a progress indicator.
 */
package com.nortafen.setting.model;

import java.util.ArrayList;

public interface SettingListener {
    public void onMemberLoaded(Member member);

    public void onCityLoaded(ArrayList<City> list);

    public void onRegionLoaded(ArrayList<RegionVO> list);

    public void showProgress();

    public void hideProgress();
}
