/*
 * One adapter for three kinds of list, chosen by mode: 0 is an ArrayList of RemoteDevice, 1 is an
 * ArrayList of EditableTorrent, and any other value is a File array. data keeps the collection as
 * Object and each method casts it by mode, so the mode must match the type of data or a
 * ClassCastException is thrown. Device rows use the menu layout and fill its title. Torrent and
 * file rows use a layout whose root is itself a TextView.
 */
package app.playlist;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.media.library.R;
import com.media.library.models.EditableTorrent;
import com.media.library.models.RemoteDevice;

import java.io.File;
import java.util.ArrayList;

public class ListDataAdapter extends android.widget.BaseAdapter {

    public final Object data;
    public final int mode;

    /**
     * File arrays always use mode 2, which every switch here handles in its default branch.
     */
    public ListDataAdapter(File[] filesIn) {
        mode = 2;
        data = filesIn;
    }

    /**
     * listMode should be 0 for devices or 1 for torrents; any other value makes every method cast
     * the list to File[].
     */
    public ListDataAdapter(ArrayList list, int listMode) {
        mode = listMode;
        data = list;
    }

    @Override
    public int getCount() {
        int count;

        switch(mode) {
            case 0:
                ArrayList<RemoteDevice> devices = (ArrayList<RemoteDevice>)data;
                count = devices.size();
                break;
            case 1:
                ArrayList<EditableTorrent> torrents = (ArrayList<EditableTorrent>)data;
                count = torrents.size();
                break;
            default:
                File[] files = (File[])data;
                count = files.length;
                break;
        }

        return count;
    }

    @Override
    public Object getItem(int p) {
        switch(mode) {
            case 0:
                ArrayList<RemoteDevice> devices = (ArrayList<RemoteDevice>)data;
                RemoteDevice device = devices.get(p);
                // Only device mode returns item data, the device's name; the other modes return
                // the position.
                return device.getName();
            case 1:
                return p;
            case 2:
                return p;
            default:
                return p;
        }
    }

    @Override
    public long getItemId(int p) {
        return p;
    }

    @Override
    public int getItemViewType(int p) {
        switch(mode) {
            case 0:
                return 0;
            default:
                // Other modes use BaseAdapter's defaults, a single view type numbered 0, so they
                // behave the same as device mode.
                return super.getItemViewType(p);
        }
    }

    @Override
    public int getViewTypeCount() {
        switch(mode) {
            case 0:
                return 1;
            default:
                return super.getViewTypeCount();
        }
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int p, View convertView, ViewGroup parent) {

        switch(mode) {
            case 0:
                View vm = convertView;
                if(null == vm) {
                    // The parent's context is used because this adapter stores no Context.
                    LayoutInflater li = LayoutInflater.from(parent.getContext());
                    vm = li.inflate(R.layout.item_menu, null);
                }

                ArrayList<RemoteDevice> devices = (ArrayList<RemoteDevice>)data;
                RemoteDevice device = devices.get(p);

                TextView name = (TextView) vm.findViewById(R.id.tvTitle);
                name.setText(device.getName());

                return vm;
            case 1:
                View vt = convertView;
                if(null == vt) {
                    LayoutInflater li = LayoutInflater.from(parent.getContext());
                    vt = li.inflate(R.layout.item_simple_list_bg, null);
                }

                ArrayList<EditableTorrent> torrents = (ArrayList<EditableTorrent>)data;
                // The whole inflated view is cast, so the root of item_simple_list_bg must be a
                // TextView.
                TextView name1 = (TextView)vt;
                EditableTorrent item = torrents.get(p);
                name1.setText(item.getName());

                return vt;
            default:
                View vf = convertView;
                if(null == vf) {
                    LayoutInflater li = LayoutInflater.from(parent.getContext());
                    vf = li.inflate(R.layout.item_simple_list_bg, null);
                }

                File[] files = (File[])data;
                // Rows show only the file's name, so files in different folders with the same name
                // look the same.
                TextView name2 = (TextView)vf;
                File file = files[p];
                name2.setText(file.getName());

                return vf;
        }
    }
}
