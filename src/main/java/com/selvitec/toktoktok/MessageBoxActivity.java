/*
 * Shows stored messages as expandable rows. notifyData loads them once from MessageDbAdapter into
 * NoticeListAdapter. Each message text is split on '|': the first part is the row title, and the
 * expanded body shows it again with the second part and a formatted send time. Tapping a row's
 * title toggles its expansion, which is tracked by position. A long press offers delete, plus
 * moving the title to a chat room when the launching intent's type is 0. Delete removes the
 * message from the database and the adapter and shifts the expansion flags. Move returns the title
 * as the msg result and finishes.
 */
package com.selvitec.toktoktok;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selvitec.toktoktok.database.MessageDbAdapter;
import com.selvitec.toktoktok.dto.MsgDTO;
import com.selvitec.toktoktok2.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class MessageBoxActivity extends DefaultActivity implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {
    private ListView listView;
    private NoticeListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice);
        ((TextView) findViewById(R.id.titlebarText)).setText(R.string.message_box);

        // The adapter starts with an empty list, which notifyData fills after the adapter is
        // attached.
        adapter = new NoticeListAdapter(this, R.layout.item_notice_list, new ArrayList<MsgDTO>());
        listView = (ListView) findViewById(R.id.notice_listView);
        TextView emptyView = (TextView) findViewById(R.id.notice_emptyView);
        // The ListView shows this view on its own whenever the adapter holds no items.
        listView.setEmptyView(emptyView);

        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        listView.setAdapter(adapter);

        notifyData();
    }

    /**
     * Row clicks are ignored; expansion is handled by the title layout listener set in getView.
     */
    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> arg0, final View arg1, final int arg2, long arg3) {
        String[] items = null;
        // A missing extra gives -1. Only type 0 offers the second option, so which can reach 1
        // only for type 0.
        final int type = getIntent().getIntExtra("type", -1);
        switch (type) {
            case 0:
                items = new String[] { getString(R.string.delete), getString(R.string.move_to_chatingroom) };
                break;
            default:
                items = new String[] { getString(R.string.delete) };
                break;
        }
        new AlertDialog.Builder(MessageBoxActivity.this).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        // arg2 is the long-pressed position, captured when the menu opened and
                        // looked up again only when an option is picked.
                        MsgDTO item = adapter.getItem(arg2);
                        MessageDbAdapter messageDB = new MessageDbAdapter(MessageBoxActivity.this);
                        messageDB.open();
                        messageDB.delete(item.getRoomIndex(), item.getMsgIndex());
                        messageDB.close();

                        adapter.remove(item);
                        // the expanded flags of the rows below move up with their rows
                        SparseBooleanArray shifted = new SparseBooleanArray();
                        // Example: expanded flags at positions 1, 3 and 5 with position 3 deleted.
                        // The flag at 3 is dropped, 5 moves to 4 and 1 stays, giving 1 and 4.
                        for (int i = 0; i < adapter.selectItems.size(); i++) {
                            int key = adapter.selectItems.keyAt(i);
                            if (key != arg2) shifted.put(key > arg2 ? key - 1 : key, adapter.selectItems.valueAt(i));
                        }
                        adapter.selectItems = shifted;
                        adapter.notifyDataSetChanged();
                        break;
                    case 1:
                        item = adapter.getItem(arg2);
                        Intent resultIntent = new Intent();
                        // Pattern.quote is needed because split takes a regex and a bare '|' would
                        // match the empty string between every character. For "Hi|body" this
                        // returns "Hi".
                        resultIntent.putExtra("msg", item.getMsg().split(Pattern.quote("|"))[0]);
                        setResult(RESULT_OK, resultIntent);
                        finish();
                        break;
                }
            }
        }).show();

        return true;
    }

    private void notifyData() {

        // The database is opened only for this one query and closed before the adapter is touched.
        MessageDbAdapter messageDB = new MessageDbAdapter(this);
        messageDB.open();
        ArrayList<MsgDTO> messageList = messageDB.getAllList(0);
        messageDB.close();

        adapter.addAll(messageList);
        adapter.notifyDataSetChanged();
    }

    /**
     * Parses a yyyyMMddHHmmss timestamp into an am/pm label and a 12-hour clock. A value ending in
     * 153005 gives PM, HOUR 3 and MINUTE 30, so it becomes the PM label followed by "03 : 30".
     * Text that fails to parse is returned unchanged.
     */
    private String modifyDateForMsg(String date) {
        try {
            Calendar createDay = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
            createDay.setTime(sdf.parse(date));
            String dayFlag;
            if (createDay.get(Calendar.AM_PM) == Calendar.PM) {
                dayFlag = getString(R.string.chat_pm);
            } else {
                dayFlag = getString(R.string.chat_am);
            }
            // Calendar.HOUR runs from 0 to 11, so both midnight and noon come back as 0 and are
            // shown as 12.
            int hour = createDay.get(Calendar.HOUR);
            int minute = createDay.get(Calendar.MINUTE);
            return String.format(Locale.getDefault(), "%s %02d : %02d", dayFlag, (hour == 0 ? 12 : hour), minute);
        } catch (ParseException e) {
            return date;
        }
    }

    /**
     * Builds year, month and day, each followed by its localized suffix, then the weekday name.
     * Unparseable input is returned unchanged.
     */
    private String modifyDateForHeader(String date) {
        try {
            Calendar createDay = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
            createDay.setTime(sdf.parse(date));
            int year = createDay.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, so the raw value for the first month is 0 and prints
            // as 1.
            int month = createDay.get(Calendar.MONTH) + 1;
            int day = createDay.get(Calendar.DAY_OF_MONTH);
            int dayOfWeek = createDay.get(Calendar.DAY_OF_WEEK);
            StringBuffer modifyDay = new StringBuffer("");
            modifyDay.append(year).append(getString(R.string.chat_year)).append(" ");
            modifyDay.append(month).append(getString(R.string.chat_month)).append(" ");
            modifyDay.append(day).append(getString(R.string.chat_day)).append(" ");
            // Calendar numbers Sunday as 1 and Monday as 2, while the string resources number
            // Monday as 1 and Sunday as 7, hence this explicit mapping.
            switch (dayOfWeek) {
                case Calendar.SUNDAY:
                    modifyDay.append(getString(R.string.chat_day_of_week7));
                    break;
                case Calendar.MONDAY:
                    modifyDay.append(getString(R.string.chat_day_of_week1));
                    break;
                case Calendar.TUESDAY:
                    modifyDay.append(getString(R.string.chat_day_of_week2));
                    break;
                case Calendar.WEDNESDAY:
                    modifyDay.append(getString(R.string.chat_day_of_week3));
                    break;
                case Calendar.THURSDAY:
                    modifyDay.append(getString(R.string.chat_day_of_week4));
                    break;
                case Calendar.FRIDAY:
                    modifyDay.append(getString(R.string.chat_day_of_week5));
                    break;
                case Calendar.SATURDAY:
                    modifyDay.append(getString(R.string.chat_day_of_week6));
                    break;
            }
            return modifyDay.toString();
        } catch (ParseException e) {
            return date;
        }
    }

    /**
     * Binds each MsgDTO to a recycled row and keeps the expanded state of every row in
     * selectItems.
     */
    private class NoticeListAdapter extends ArrayAdapter<MsgDTO> {
        private int layoutRsc;

        private LayoutInflater inflater;
        /**
         * Keys are positions. A delete moves the expanded flags of later rows up by one.
         */
        private SparseBooleanArray selectItems;

        public NoticeListAdapter(Context context, int resource, List<MsgDTO> objects) {
            super(context, resource, objects);
            this.layoutRsc = resource;
            this.inflater = LayoutInflater.from(context);
            this.selectItems = new SparseBooleanArray();
        }

        /**
         * A position with no entry reads as false, so its first toggle stores true.
         */
        public void toggleSelectItem(int position) {
            this.selectItems.put(position, !this.selectItems.get(position, false));
        }

        /**
         * Adds each item in collection order through add; an empty collection leaves the list as
         * it was.
         */
        @Override
        public void addAll(Collection<? extends MsgDTO> collection) {
            for (MsgDTO item : collection) {
                add(item);
            }
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                // A new row is inflated only when no recycled view is given, and its holder is
                // kept in the tag so later binds reuse the lookups.
                convertView = inflater.inflate(layoutRsc, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            MsgDTO messageItem = getItem(position);
            // Precondition: the message must contain at least one '|', because strs[1] is read.
            // Text after a second '|' is not shown.
            String[] strs = messageItem.getMsg().split(Pattern.quote("|"));
            StringBuffer sb = new StringBuffer(strs[0]).append("\n\n\n");
            sb.append(strs[1]).append("\n");
            sb.append(modifyDateForHeader(messageItem.getSendTime())).append("  ")
                    .append(modifyDateForMsg(messageItem.getSendTime()));
            holder.getTitle().setText(strs[0]);
            // Cleared on every bind, so a recycled row never keeps text from an earlier item.
            holder.getDate().setText("");
            holder.getContent().setText(sb.toString());
            // Both branches set visibility and arrow state, since a recycled view may still carry
            // the previous row's expanded look.
            if (selectItems.get(position, false)) {
                holder.getContentView().setVisibility(View.VISIBLE);
                holder.getArrow().setSelected(true);
            } else {
                holder.getContentView().setVisibility(View.GONE);
                holder.getArrow().setSelected(false);
            }
            // The listener is replaced on each bind so it toggles the position this view shows now
            // rather than the one it was created for.
            holder.getTitleLayout().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adapter.toggleSelectItem(position);
                    adapter.notifyDataSetChanged();
                }
            });
            return convertView;
        }
    }

    /**
     * Finds each child view lazily, on the first call to its getter, and caches it for later binds
     * of the same row.
     */
    private class ViewHolder {
        private View baseView;
        private View titleLayout;
        private TextView title;
        private TextView date;
        private View contentView;
        private TextView content;
        private View arrow;

        public ViewHolder(View v) {
            this.baseView = v;
        }

        public View getTitleLayout() {
            if (this.titleLayout == null) {
                this.titleLayout = baseView.findViewById(R.id.noticeItem_titleLayout);
            }
            return this.titleLayout;
        }

        public TextView getTitle() {
            if (this.title == null) {
                this.title = (TextView) baseView.findViewById(R.id.noticeItem_title);
            }
            return this.title;
        }

        public TextView getDate() {
            if (this.date == null) {
                this.date = (TextView) baseView.findViewById(R.id.noticeItem_date);
            }
            return this.date;
        }

        public TextView getContent() {
            if (this.content == null) {
                this.content = (TextView) baseView.findViewById(R.id.noticeItem_content);
            }
            return this.content;
        }

        public View getContentView() {
            if (this.contentView == null) {
                this.contentView = baseView.findViewById(R.id.noticeItem_contentView);
            }
            return this.contentView;
        }

        public View getArrow() {
            if (this.arrow == null) {
                this.arrow = baseView.findViewById(R.id.noticeItem_arrow);
            }
            return this.arrow;
        }
    }
}
