package com.hyphenate.chatuidemo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldero.luolong.R;
import com.hyphenate.chatuidemo.domain.EaseUser;
import com.hyphenate.chatuidemo.utils.EaseUserUtils;

import java.util.List;

/**
 * Contact rows sorted by initial letter: avatar and name, with the letter as a header over the
 * first row of each letter. The row layout needs the ids header, avatar and name; resource 0
 * means the default row, ease_row_contact.
 */
public class EaseContactAdapter extends ArrayAdapter<EaseUser> {
    private final int res;

    public EaseContactAdapter(Context context, int resource, List<EaseUser> objects) {
        super(context, resource == 0 ? R.layout.ease_row_contact : resource, objects);
        res = resource == 0 ? R.layout.ease_row_contact : resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(res, parent, false);
        }
        EaseUser user = getItem(position);
        TextView header = (TextView) convertView.findViewById(R.id.header);
        ImageView avatar = (ImageView) convertView.findViewById(R.id.avatar);
        TextView name = (TextView) convertView.findViewById(R.id.name);

        String letter = user.getInitialLetter();
        if (position == 0 || !letter.equals(getItem(position - 1).getInitialLetter())) {
            header.setText(letter);
            header.setVisibility(View.VISIBLE);
        } else {
            header.setVisibility(View.GONE);
        }
        EaseUserUtils.setNickAvatar(user.getUsername(), avatar, name);
        return convertView;
    }
}
