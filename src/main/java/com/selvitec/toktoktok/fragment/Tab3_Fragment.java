/*
 * Shows the "my telepathy" tab as two counts. Each resume registers a reply receiver and sends a
 * PT8 ST55 request for the user's rooms. The ST56 reply fills two maps from search word to room
 * indexes: one-to-one telepathy rooms never opened, and rooms with unread messages. The map sizes
 * fill the two text views, and tapping a row pushes HaveTelepathyListFragment with that row's map.
 * The receiver is removed when its reply arrives or on pause, whichever comes first.
 */
package com.selvitec.toktoktok.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selvitec.toktoktok.TokTokTokApplication;
import com.selvitec.toktoktok.database.TelepathyKeywordDbAdapter;
import com.selvitec.toktoktok.packet.InterfacePacketBody;
import com.selvitec.toktoktok.packet.PacketHeader;
import com.selvitec.toktoktok.packet.TelepathyPacket;
import com.selvitec.toktoktok.packet.pt08.Packet_PT8_ST01;
import com.selvitec.toktoktok.packet.pt08.Packet_PT8_ST55;
import com.selvitec.toktoktok.packet.pt08.Packet_PT8_ST56;
import com.selvitec.toktoktok2.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 나의 텔레파시 탭
 * Counts the telepathy rooms not opened yet and the rooms with unread messages, each grouped by
 * search word; a row opens HaveTelepathyListFragment with its map.
 */
public class Tab3_Fragment extends Fragment implements View.OnClickListener
{
    private Context mContext;
    private TextView newTelepathy;
    private TextView newMessage;
    
    /**
     * Both maps are cleared and refilled on each reply, so a tap before the first reply opens the
     * list with an empty map.
     */
    private HashMap<String, ArrayList<Integer>> newTelepathyMap = new HashMap<String, ArrayList<Integer>>();
    private HashMap<String, ArrayList<Integer>> newMessageMap = new HashMap<String, ArrayList<Integer>>();
    
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // The attaching activity is kept as the context for registering receivers, sending packets
        // and opening the keyword database.
        mContext = activity;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_tab3, container, false);
        
        ((TextView) view.findViewById(R.id.titlebarText)).setText(R.string.title_tab3);
        
        newTelepathy = (TextView) view.findViewById(R.id.my_new_telepathy);
        newMessage = (TextView) view.findViewById(R.id.my_new_message);
        view.findViewById(R.id.my_new_telepathy_layout).setOnClickListener(this);
        view.findViewById(R.id.my_new_message_layout).setOnClickListener(this);
        
        return view;
    }
    
    @Override
    public void onClick(View v)
    {
        // 자식 프래그먼트는 HaveTelepathyListFragment 가 자기 자식을 추가하는 것과 같이 백 스택에 추가한다.
        Fragment f;
        if (v.getId() == R.id.my_new_telepathy_layout)
        {
            f = HaveTelepathyListFragment.getInstance(newTelepathyMap, true);
        }
        else
        {
            f = HaveTelepathyListFragment.getInstance(newMessageMap, false);
        }
        // The list is added over this tab rather than replacing it, and addToBackStack makes the
        // back key remove it and show the tab again.
        getFragmentManager().beginTransaction().add(R.id.main_fragment, f).addToBackStack("")
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        // The request goes out on every resume, so the counts are rebuilt after a room has been
        // opened or read in another screen.
        requestPT8_ST55();
        TokTokTokApplication.globalUtil.resume();
    }
    
    @Override
    public void onPause()
    {
        super.onPause();
        try
        {
            // The reply's handler may already have unregistered the receiver; the exception
            // Android throws for an unknown receiver is swallowed here.
            mContext.unregisterReceiver(receiver_PT8_ST56);
        }
        catch (Exception e)
        {
        }
        TokTokTokApplication.globalUtil.pause(1);
    }
    
    /**
     * 서버에 나의 텔레파시 방 리스트 요청
     */
    private void requestPT8_ST55()
    {
        // The receiver is registered before the request is sent, so a fast reply still finds it.
        mContext.registerReceiver(receiver_PT8_ST56, new IntentFilter(Packet_PT8_ST56.ID_STRING));
        
        InterfacePacketBody packetBody = new Packet_PT8_ST55(TokTokTokApplication.uCode);
        // The length given to the header is the body size plus the fixed header size.
        PacketHeader packetHeader = new PacketHeader(packetBody.getSize() + PacketHeader.SIZE, 8, 55);
        TelepathyPacket packet = new TelepathyPacket(packetHeader, packetBody);
        packet.threadSendSocket(mContext);
    }
    
    private static void put(HashMap<String, ArrayList<Integer>> map, Packet_PT8_ST01 room)
    {
        // Rooms sharing a search word share one list: rooms 4 and 9 under "cat" give "cat" -> [4,
        // 9].
        ArrayList<Integer> list = map.get(room.getSearchWord());
        if (list == null)
        {
            list = new ArrayList<Integer>();
            map.put(room.getSearchWord(), list);
        }
        list.add(room.getIndex());
    }
    
    /**
     * Sums the list sizes over every search word: {"a":[1,2], "b":[3]} gives 3.
     */
    private static int count(HashMap<String, ArrayList<Integer>> map)
    {
        int count = 0;
        for (ArrayList<Integer> list : map.values())
        {
            count += list.size();
        }
        return count;
    }
    
    private final BroadcastReceiver receiver_PT8_ST56 = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            try
            {
                // Unregistering on the first reply means any later ST56 broadcast is ignored until
                // the next resume registers again.
                mContext.unregisterReceiver(receiver_PT8_ST56);
            }
            catch (Exception e)
            {
            }
            
            Packet_PT8_ST56 st56 = new Packet_PT8_ST56(intent.getByteArrayExtra(Packet_PT8_ST56.ID_STRING));
            
            newTelepathyMap.clear();
            newMessageMap.clear();
            // 방을 연 적이 없는 1:1 텔레파시 방은 keyword 테이블에 없다. (MyTelepathyListAdatper 의 new 표시와 같은 기준)
            TelepathyKeywordDbAdapter db = new TelepathyKeywordDbAdapter(mContext).open();
            for (Packet_PT8_ST01 room : st56.getRoomList())
            {
                // A TYPE_TELE_1 room counts as new when the keyword table's lookup does not return
                // the room's own index. The two checks are independent, so one room can appear in
                // both maps.
                if (room.getType() == Packet_PT8_ST01.TYPE_TELE_1 && db.getRoomIndexs(room.getIndex()) != room.getIndex())
                {
                    put(newTelepathyMap, room);
                }
                if (room.getNonReadNum() != 0)
                {
                    put(newMessageMap, room);
                }
            }
            db.close();
            
            int telepathyCount = count(newTelepathyMap);
            int messageCount = count(newMessageMap);
            // A count of zero shows the "none" string rather than the digit 0.
            if (telepathyCount == 0) newTelepathy.setText(R.string.my_no_have_telepathy);
            else newTelepathy.setText("" + telepathyCount);
            if (messageCount == 0) newMessage.setText(R.string.my_no_have_message);
            else newMessage.setText("" + messageCount);
        }
    };
}
