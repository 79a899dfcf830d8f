/*
 * Shows each string of the list passed in as one text row, using that list without copying it.
 */
package com.ixvavan.readbook.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvavan.readbook.R;

import java.util.List;

/**
 * The options of the audio setting dialog (sleep timer or play speed), one text row each.
 */
public class DialogAudioSettingAdapter extends OtherBaseAdapter<String> {

    public DialogAudioSettingAdapter(List<String> datas, Context context) {
        super(context, datas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The row is inflated against the parent but not attached to it, so its layout
            // parameters are kept. No holder is stored, so the text view is looked up on every
            // bind.
            convertView = inflater.inflate(R.layout.item_dialog_audio_setting, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.item_dialogAudioSetting_tv_name)).setText(getItem(position));
        return convertView;
    }
}
