/*
 * Binds a list of AlbumFolder entries to folder rows that show the folder title and how many files
 * it holds. Tapping a row passes that folder's file list, title and count to FolderItemActivity.
 * It then calls Anim's right-to-left method with the same context.
 */
package eiga.mimasu.videoplayer.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import eiga.mimasu.videoplayer.Animation.Anim;
import eiga.mimasu.videoplayer.R;
import eiga.mimasu.videoplayer.activity.FolderItemActivity;
import eiga.mimasu.videoplayer.model.AlbumFolder;
import eiga.mimasu.videoplayer.utils.Model;

import java.util.ArrayList;

public class FolderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * The caller's list is kept by reference and read by position on every bind and for the item
     * count, so changes to it appear after a notify call.
     */
    ArrayList<AlbumFolder> list;
    Context context;
    private Anim anim;

    public FolderAdapter(Context context, ArrayList<AlbumFolder> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.folder_item, parent, false);

        return new RecordingHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final RecordingHolder recordingHolder = (RecordingHolder) holder;
        // A new Anim is created on each bind and stored in the shared field, so every click
        // listener uses whichever instance was created most recently.
        anim=new Anim();
        final AlbumFolder folder = list.get(position);

        recordingHolder.lblFolderName.setText(folder.getFolderTitle());
        // The label is the size of the folder's file list followed by " item", so a folder with 3
        // files shows "3 item".
        recordingHolder.lblItemCount.setText(folder.getFolderFiles().size()+" item");

        recordingHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(context,FolderItemActivity.class);
                Bundle bundle = new Bundle();
                // The file list goes into a Bundle as a Serializable under Model.VideoList, and
                // that Bundle is stored in the intent under the same key. The receiver must
                // therefore read the Bundle extra first, then the list inside it.
                bundle.putSerializable(Model.VideoList, folder.getFolderFiles());
                in.putExtra(Model.VideoList, bundle);
                in.putExtra(Model.Title,folder.getFolderTitle());
                in.putExtra(Model.NumberOfVideo,folder.getFolderFiles().size());
                context.startActivity(in);
                anim.setRightToLeft(context);
            }
        });

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Holds the folder name and count labels, looked up once when a row is inflated and reused on
     * every later bind.
     */
    class RecordingHolder extends RecyclerView.ViewHolder {

        public TextView lblFolderName,lblItemCount;

        RecordingHolder(View itemView) {
            super(itemView);

           lblFolderName  = (TextView) itemView.findViewById(R.id.lblFolderName);
           lblItemCount=(TextView)itemView.findViewById(R.id.lblItemCount);

        }
    }
}
