/*
 * Lists Wi-Fi Direct peers by device name and MAC address in a RecyclerView and reports a tapped
 * device to an OnDeviceClickListener. setDevices swaps the whole array and redraws every row. The
 * array is held by reference and must not be null, since getItemCount reads its length.
 */
package booklist;

import android.net.wifi.p2p.WifiP2pDevice;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.resources.LayoutRes;
import app.resources.ViewIds;

public class DeviceListAdapter extends RecyclerView.Adapter<DeviceListAdapter.DeviceViewHolder> {
    public static class DeviceViewHolder extends RecyclerView.ViewHolder {
        public TextView addressView;
        public TextView nameView;

        public DeviceViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(ViewIds.device_name);
            addressView = itemView.findViewById(ViewIds.device_address);
        }
    }

    public interface OnDeviceClickListener {
        void onDeviceSelected(WifiP2pDevice device);
    }

    private WifiP2pDevice[] devices;
    /**
     * Final and called without a null check, so a null listener throws on the first tap.
     */
    private final OnDeviceClickListener listener;

    public DeviceListAdapter(WifiP2pDevice[] devices, OnDeviceClickListener onDeviceClickListener) {
        this.devices = devices;
        listener = onDeviceClickListener;
    }

    @Override
    public int getItemCount() {
        return devices.length;
    }

    @Override
    public void onBindViewHolder(DeviceListAdapter.DeviceViewHolder holder, int position) {
        final WifiP2pDevice device = devices[position];
        holder.nameView.setText(device.deviceName);
        holder.addressView.setText(device.deviceAddress);
        // Reattached on every bind so the closure captures the device at this position rather than
        // the one from the holder's previous use.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onDeviceSelected(device);
            }
        });
    }

    @Override
    public DeviceListAdapter.DeviceViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewTypeIndex) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(LayoutRes.device_item, viewGroup, false);
        return new DeviceViewHolder(view);
    }

    public void setDevices(WifiP2pDevice[] devices) {
        this.devices = devices;
        notifyDataSetChanged();
    }
}
