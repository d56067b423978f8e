/*
 * Shows the signed-in member's profile as a form, lets the user fill in city, region and a few
 * fixed choices through single-choice dialogs, and sends the edited values back. onCreate binds
 * the views and then asks MemberInfoPresenter for the member and the city list. The presenter
 * answers through the SettingListener callbacks onMemberLoaded, onCityLoaded and onRegionLoaded,
 * and it brackets every request with showProgress and hideProgress. Confirming a city starts a
 * region request, whose reply refills regionNames and preselects the first region. A text watcher
 * on each field makes the Save button visible after a change, and Save packs the fields into a map
 * for the presenter.
 */
package com.nortafen.setting;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.nortafen.R;
import com.nortafen.setting.model.City;
import com.nortafen.setting.model.Member;
import com.nortafen.setting.model.RegionVO;
import com.nortafen.setting.model.SettingListener;
import com.nortafen.util.Analytics;
import com.nortafen.util.MessageDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as both the click handler for the form and the SettingListener the presenter reports to, so
 * all UI updates from network replies land in the callbacks below.
 */
public class MemberInfoActivity extends AppCompatActivity implements View.OnClickListener, SettingListener {
    private EditText nicknameInput;
    private EditText nameInput;
    private EditText birthdayInput;
    private EditText mobileInput;
    private EditText addressInput;
    private TextView cityText;
    private TextView regionText;
    private TextView sexText;
    private TextView careerText;
    private TextView marriageText;
    private TextView childText;
    private Switch epaperSwitch;
    private Button saveButton;

    /**
     * Created in loadData, so it is null until onCreate has run; the city dialog and Save both
     * call into it.
     */
    private MemberInfoPresenter presenter;
    /**
     * Holds the loaded member; onMemberLoaded rewrites its city and region fields in place after
     * splitting the stored city text.
     */
    private Member memberInfo;
    /**
     * Parallel to cityNames: onCityLoaded fills both from the same list in the same order, so
     * position i of cityNames names cityList.get(i), and the city dialog relies on this to find
     * the id for a region request.
     */
    private ArrayList<City> cityList;
    private ArrayList<RegionVO> regionList;
    /**
     * onCityLoaded appends to this list without clearing it, so every delivery adds its names
     * after any already present.
     */
    private ArrayList<String> cityNames = new ArrayList<>();
    /**
     * Cleared and refilled on each region load; each entry reads "name zip", the same form
     * onMemberLoaded rebuilds from the stored city text.
     */
    private ArrayList<String> regionNames = new ArrayList<>();

    /**
     * Created on the first showProgress call and reused after that, so the presenter's requests
     * all share this one dialog.
     */
    private ProgressDialog progressDialog;

    /**
     * The picker dialogs list these strings in array order and write the chosen string into the
     * field; Save turns the sex, marriage and child strings into one-letter codes, while the
     * career string is sent as it is.
     */
    private final String[] sexOptions = {"女", "男"};
    private final String[] careerOptions = {"上班族", "家管", "學生", "待業中", "其他"};
    private final String[] marriageOptions = {"未婚", "已婚"};
    private final String[] childOptions = {"有", "無"};

    /**
     * bindViews must run before loadData, because the presenter's replies write straight into the
     * views that bindViews looks up.
     */
    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_memberinfo);
        bindViews();
        loadData();

        Analytics.trackScreen("個人中心頁-設定頁-個人資料頁");
    }

    /**
     * Looks up every form view, attaches a SaveEnableWatcher to each field, and makes the six
     * picker fields and the Save button clickable; the mobile and address fields are typed into
     * directly and open no dialog.
     */
    private void bindViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_memberInfo);
        toolbar.setTitle(R.string.member_info_title);

        nicknameInput = (EditText) findViewById(R.id.edit_nickname);
        nameInput = (EditText) findViewById(R.id.edit_name);
        birthdayInput = (EditText) findViewById(R.id.edit_birthday);
        mobileInput = (EditText) findViewById(R.id.edit_mobile);
        cityText = (TextView) findViewById(R.id.txt_city);
        regionText = (TextView) findViewById(R.id.txt_region);
        addressInput = (EditText) findViewById(R.id.edit_address);
        sexText = (TextView) findViewById(R.id.txt_sex);
        careerText = (TextView) findViewById(R.id.txt_career);
        marriageText = (TextView) findViewById(R.id.txt_marriage);
        childText = (TextView) findViewById(R.id.txt_child);
        epaperSwitch = (Switch) findViewById(R.id.ePaper_switch);

        // Each watcher keeps its own view so afterTextChanged can pick the rule for that field.
        // The watchers are attached before any data arrives, so filling in the loaded values in
        // onMemberLoaded also passes through them.
        nicknameInput.addTextChangedListener(new SaveEnableWatcher(nicknameInput));
        nameInput.addTextChangedListener(new SaveEnableWatcher(nameInput));
        birthdayInput.addTextChangedListener(new SaveEnableWatcher(birthdayInput));
        mobileInput.addTextChangedListener(new SaveEnableWatcher(mobileInput));
        addressInput.addTextChangedListener(new SaveEnableWatcher(addressInput));
        cityText.addTextChangedListener(new SaveEnableWatcher(cityText));
        regionText.addTextChangedListener(new SaveEnableWatcher(regionText));
        sexText.addTextChangedListener(new SaveEnableWatcher(sexText));
        careerText.addTextChangedListener(new SaveEnableWatcher(careerText));
        marriageText.addTextChangedListener(new SaveEnableWatcher(marriageText));
        childText.addTextChangedListener(new SaveEnableWatcher(childText));

        cityText.setOnClickListener(this);
        regionText.setOnClickListener(this);
        sexText.setOnClickListener(this);
        careerText.setOnClickListener(this);
        marriageText.setOnClickListener(this);
        childText.setOnClickListener(this);

        saveButton = (Button) findViewById(R.id.btn_save);
        saveButton.setOnClickListener(this);
    }

    private void loadData() {
        // The activity is passed twice: as the Context the presenter uses for its messages and as
        // the SettingListener that receives the results.
        presenter = new MemberInfoPresenter(this, this);
        // Both loads are sent at once and share the single progress dialog through showProgress
        // and hideProgress.
        presenter.loadMemberInfo();
        presenter.loadCities();
    }

    /**
     * Dispatches on the clicked view's id. Each picker case builds a single-choice MessageDialog,
     * sets its own listeners on that dialog's positive and negative buttons, and on confirm writes
     * the selected entry into the matching TextView.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_save:
                // memberInfo is set only by onMemberLoaded. Before the member has loaded, Save
                // sends nothing.
                if (memberInfo == null) break;
                // Keys and values here are what the presenter hands on to the update request
                // unchanged.
                Map<String, Object> infoMap = new HashMap<String, Object>();
                infoMap.put("member_id", memberInfo.memberId);
                infoMap.put("name", nameInput.getText().toString());
                infoMap.put("nickname", nicknameInput.getText().toString());
                infoMap.put("birthday", birthdayInput.getText().toString());
                infoMap.put("mobilephone", mobileInput.getText().toString());
                // City and region are joined with one space, and the region already reads "name
                // zip". For example, city "X" and region "Y 100" are sent as "X Y 100", the form
                // onMemberLoaded splits back into the two pickers.
                infoMap.put("city", cityText.getText().toString() + " " + regionText.getText().toString());
                infoMap.put("address", addressInput.getText().toString());

                // A field left blank (or holding no option) is not sent.
                if (sexText.getText().toString().equals("女")) {
                    infoMap.put("sex", "w");
                } else if (sexText.getText().toString().equals("男")) {
                    infoMap.put("sex", "m");
                }
                if (marriageText.getText().toString().equals("未婚")) {
                    infoMap.put("marry", "n");
                } else if (marriageText.getText().toString().equals("已婚")) {
                    infoMap.put("marry", "y");
                }
                if (childText.getText().toString().equals("無")) {
                    infoMap.put("child", "n");
                } else if (childText.getText().toString().equals("有")) {
                    infoMap.put("child", "y");
                }

                // Career is sent as the displayed text itself, so an empty field is sent as ""
                // instead of being left out like the coded fields.
                infoMap.put("job", careerText.getText().toString());
                // The switch is sent as the integer 1 or 0, never left out.
                if (epaperSwitch.isChecked()) {
                    infoMap.put("epaper", 1);
                } else {
                    infoMap.put("epaper", 0);
                }

                // The presenter shows the progress dialog and reports the reply; the form keeps
                // its values whatever the outcome.
                presenter.saveMemberInfo(infoMap);

                break;
            // onMemberLoaded locks a name that is already on file, so tapping a filled-in name
            // shows the hint that it can't be changed.
            case R.id.edit_name:
                if (!nameInput.getText().toString().equals("")) {
                    MessageDialog.show(this, R.string.setting_disable_hint, Toast.LENGTH_SHORT);
                }

                break;
            case R.id.edit_birthday:
                if (!nameInput.getText().toString().equals("")) {
                    MessageDialog.show(this, R.string.setting_disable_hint, Toast.LENGTH_SHORT);
                }
                break;
            case R.id.txt_city:
                // Lists cityNames as they stand; if the city list has not arrived yet, the dialog
                // has no entries.
                final MessageDialog dialog = new MessageDialog(this, R.string.dialog_city_title, cityNames, R.string.dialog_positive, R.string.dialog_negative);
                dialog.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                dialog.show(0);

                dialog.getPositiveButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v.getId() == R.id.btn_alertdialog_positive) {
                            // One selected index serves both parallel lists. For example, index 2
                            // shows cityNames.get(2) and requests regions for cityList.get(2).id;
                            // onRegionLoaded then replaces whatever region was shown.
                            cityText.setText(cityNames.get(dialog.getSelectedIndex()));
                            presenter.loadRegions(cityList.get(dialog.getSelectedIndex()).id);
                            dialog.dismiss();
                        }
                    }
                });
                dialog.getNegativeButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v.getId() == R.id.btn_alertdialog_negative) {
                            dialog.dismiss();
                        }
                    }
                });
                break;
            case R.id.txt_region:
                // regionNames is filled only after a city is confirmed in the dialog above. A city
                // shown from the loaded member alone leaves it empty, so tapping the region then
                // asks for a city first.
                if(cityText.getText().toString().equals("") || regionNames == null || regionNames.size() == 0){
                    MessageDialog.show(this, R.string.select_city_first, Toast.LENGTH_SHORT);
                } else if (regionNames != null) {
                    final MessageDialog dialogRegion = new MessageDialog(this, R.string.dialog_city_title, regionNames, R.string.dialog_positive, R.string.dialog_negative);
                    dialogRegion.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                    dialogRegion.show(0);

                    dialogRegion.getPositiveButton().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (v.getId() == R.id.btn_alertdialog_positive) {
                                // Writes the "name zip" entry, which Save later joins after the
                                // city text.
                                regionText.setText(regionNames.get(dialogRegion.getSelectedIndex()));
                                dialogRegion.dismiss();
                            }
                        }
                    });
                    dialogRegion.getNegativeButton().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (v.getId() == R.id.btn_alertdialog_negative) {
                                dialogRegion.dismiss();
                            }
                        }
                    });
                }
                break;
            case R.id.txt_sex:
                // Sex can be set only while the field is empty; once it has a value, from the
                // member or from this picker, tapping shows the hint instead.
                if (!sexText.getText().toString().equals("")) {
                    MessageDialog.show(this, R.string.setting_disable_hint, Toast.LENGTH_SHORT);
                } else {
                    final MessageDialog dialogSex = new MessageDialog(this, R.string.dialog_city_title, new ArrayList<String>(Arrays.asList(sexOptions)), R.string.dialog_positive, R.string.dialog_negative);
                    dialogSex.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                    dialogSex.show(0);

                    dialogSex.getPositiveButton().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (v.getId() == R.id.btn_alertdialog_positive) {
                                // Indexes sexOptions directly, which matches the order the dialog
                                // listed.
                                sexText.setText(sexOptions[dialogSex.getSelectedIndex()]);
                                dialogSex.dismiss();
                            }
                        }
                    });
                    dialogSex.getNegativeButton().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (v.getId() == R.id.btn_alertdialog_negative) {
                                dialogSex.dismiss();
                            }
                        }
                    });
                }
                break;
            case R.id.txt_career:
                // Unlike sex, career, marriage and child open their pickers every time, so these
                // can be changed again after a first choice.
                final MessageDialog dialogCareer = new MessageDialog(this, R.string.dialog_city_title, new ArrayList<String>(Arrays.asList(careerOptions)), R.string.dialog_positive, R.string.dialog_negative);
                dialogCareer.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                dialogCareer.show(0);

                dialogCareer.getPositiveButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v.getId() == R.id.btn_alertdialog_positive) {
                            careerText.setText(careerOptions[dialogCareer.getSelectedIndex()]);
                            dialogCareer.dismiss();
                        }
                    }
                });
                dialogCareer.getNegativeButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v.getId() == R.id.btn_alertdialog_negative) {
                            dialogCareer.dismiss();
                        }
                    }
                });
                break;
            case R.id.txt_marriage:
                // The chosen string is one Save turns into the "n" or "y" marry code.
                final MessageDialog dialogMarriage = new MessageDialog(this, R.string.dialog_city_title, new ArrayList<String>(Arrays.asList(marriageOptions)), R.string.dialog_positive, R.string.dialog_negative);
                dialogMarriage.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                dialogMarriage.show(0);

                dialogMarriage.getPositiveButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v.getId() == R.id.btn_alertdialog_positive) {
                            marriageText.setText(marriageOptions[dialogMarriage.getSelectedIndex()]);
                            dialogMarriage.dismiss();
                        }
                    }
                });
                dialogMarriage.getNegativeButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v.getId() == R.id.btn_alertdialog_negative) {
                            dialogMarriage.dismiss();
                        }
                    }
                });
                break;
            case R.id.txt_child:
                // The chosen string is one Save turns into the "y" or "n" child code.
                final MessageDialog dialogChild = new MessageDialog(this, R.string.dialog_city_title, new ArrayList<String>(Arrays.asList(childOptions)), R.string.dialog_positive, R.string.dialog_negative);
                dialogChild.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                dialogChild.show(0);

                dialogChild.getPositiveButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v.getId() == R.id.btn_alertdialog_positive) {
                            childText.setText(childOptions[dialogChild.getSelectedIndex()]);
                            dialogChild.dismiss();
                        }
                    }
                });
                dialogChild.getNegativeButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v.getId() == R.id.btn_alertdialog_negative) {
                            dialogChild.dismiss();
                        }
                    }
                });
                break;
        }
    }

    /**
     * Copies the member into the form and locks fields that may not change. The nickname follows
     * the member's nicknameEditable flag, and a name or birthday that is already on file is
     * disabled.
     */
    @Override
    public void onMemberLoaded(Member member) {
        this.memberInfo = member;
        nicknameInput.setText(memberInfo.nickname);
        // Editability of the nickname comes from the member record, not from whether it is empty,
        // at this step.
        nicknameInput.setEnabled(memberInfo.nicknameEditable);
        nicknameInput.setFocusable(memberInfo.nicknameEditable);

        nameInput.setText(memberInfo.name);
        if (!nameInput.getText().toString().equals("")) {
            nameInput.setEnabled(false);
            nameInput.setFocusable(false);
        }

        birthdayInput.setText(memberInfo.birthday);
        if (!birthdayInput.getText().toString().equals("")) {
            birthdayInput.setEnabled(false);
            birthdayInput.setFocusable(false);
        }

        mobileInput.setText(memberInfo.mobile);

        // The stored city holds "city region zip"; split it into the two pickers
        String[] cityWords = memberInfo.city.split("\\s+");
        // An empty stored city splits into one empty word, so both pickers end up blank.
        memberInfo.city = cityWords[0];

        // For example, "X Y 100" gives city "X" and region "Y 100", "X Y" region "Y"; any words
        // after the third are dropped.
        if (cityWords.length <= 1) {
            memberInfo.region = "";
        } else {
            memberInfo.region = cityWords[1] + (cityWords.length > 2 ? " " + cityWords[2] : "");
        }
        // Setting these texts passes through the watchers, and the picker fields make Save visible
        // whenever the new text is not empty.
        cityText.setText(memberInfo.city);
        regionText.setText(memberInfo.region);
        addressInput.setText(memberInfo.address);
        // A sex shown here also locks the sex picker, since onClick opens it only while sexText is
        // empty.
        sexText.setText(memberInfo.sex);
        careerText.setText(memberInfo.career);
        marriageText.setText(memberInfo.marriage);
        childText.setText(memberInfo.child);
        // This state is what Save sends back as 1 or 0.
        epaperSwitch.setChecked(memberInfo.epaper);


        // A nickname already on file loses focus here even when nicknameEditable is true; the
        // enabled state set above is left as it was.
        if (!TextUtils.isEmpty(nicknameInput.getText().toString())) {
            nicknameInput.setFocusable(false);
            nicknameInput.setFocusableInTouchMode(false);
        }

        if (!TextUtils.isEmpty(nameInput.getText().toString())) {
            nameInput.setFocusable(false);
            nameInput.setFocusableInTouchMode(false);
        }

        if (!TextUtils.isEmpty(birthdayInput.getText().toString())) {
            birthdayInput.setFocusable(false);
            birthdayInput.setFocusableInTouchMode(false);
        }
    }

    /**
     * Stores the list for id lookups and appends each city's name, keeping the two lists in step
     * by position.
     */
    @Override
    public void onCityLoaded(ArrayList<City> cities) {
        cityList = cities;
        for (City city : cities) {
            cityNames.add(city.name);
        }
    }

    /**
     * Replaces the region choices for the city just confirmed. For example, one region with name
     * "A" and zip "100" gives regionNames ["A 100"] and shows "A 100"; an empty reply blanks the
     * region field.
     */
    @Override
    public void onRegionLoaded(ArrayList<RegionVO> regionVOs) {
        regionList = regionVOs;
        if (regionNames != null && regionNames.size() != 0)
            regionNames.clear();

        for (RegionVO region : regionVOs) {
            regionNames.add(region.name + " " + region.zip);
        }
        if (regionVOs.size() == 0) {
            regionText.setText("");
        } else {
            regionText.setText(regionNames.get(0));
        }
    }

    /**
     * The first call creates a dialog that can't be cancelled by the user, and later calls show
     * that same dialog again after hideProgress has cancelled it.
     */
    @Override
    public void showProgress() {
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(this, "", getString(R.string.prgressdialog_content));
            progressDialog.setCancelable(false);
        } else {
            progressDialog.show();
        }
    }

    /**
     * Does nothing if showProgress has never run.
     */
    @Override
    public void hideProgress() {
        if (progressDialog != null) {
            progressDialog.cancel();
        }
    }

    /**
     * Makes the Save button visible after a watched field changes; nothing here ever hides it
     * again. For typed fields the test is on lastText from beforeTextChanged, and for picker
     * fields it is on the new text.
     */
    private class SaveEnableWatcher implements TextWatcher {

        private View view;
        /**
         * The CharSequence handed to beforeTextChanged, kept for afterTextChanged to read.
         */
        private CharSequence lastText;

        public SaveEnableWatcher(View view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            lastText = s;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The typed fields (nickname, name, birthday, mobile, address) check lastText, and the
            // picker fields (city, region, sex, career, marriage, child) check s; a non-empty
            // value in either case shows Save.
            switch (view.getId()) {
                case R.id.edit_nickname:
                    if (!lastText.toString().equals("")) {
                        saveButton.setVisibility(View.VISIBLE);
                    }
                    break;
                case R.id.edit_name:
                    if (!lastText.toString().equals("")) {
                        saveButton.setVisibility(View.VISIBLE);
                    }
                    break;
                case R.id.edit_birthday:
                    if (!lastText.toString().equals("")) {
                        saveButton.setVisibility(View.VISIBLE);
                    }
                    break;
                case R.id.edit_mobile:
                    if (!lastText.toString().equals("")) {
                        saveButton.setVisibility(View.VISIBLE);
                    }
                    break;
                case R.id.txt_city:
                    if (!s.toString().equals("")) {
                        saveButton.setVisibility(View.VISIBLE);
                    }
                    break;
                case R.id.txt_region:
                    if (!s.toString().equals("")) {
                        saveButton.setVisibility(View.VISIBLE);
                    }
                    break;
                case R.id.edit_address:
                    if (!lastText.toString().equals("")) {
                        saveButton.setVisibility(View.VISIBLE);
                    }
                    break;
                case R.id.txt_sex:
                    if (!s.toString().equals("")) {
                        saveButton.setVisibility(View.VISIBLE);
                    }
                    break;
                case R.id.txt_career:
                    if (!s.toString().equals("")) {
                        saveButton.setVisibility(View.VISIBLE);
                    }
                    break;
                case R.id.txt_marriage:
                    if (!s.toString().equals("")) {
                        saveButton.setVisibility(View.VISIBLE);
                    }
                    break;
                case R.id.txt_child:
                    if (!s.toString().equals("")) {
                        saveButton.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    }
}
