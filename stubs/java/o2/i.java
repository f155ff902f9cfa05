/*
 * Stand-in of the host app's add-playlist form, known only by this name: name and URL fields; Save
 * stores the new playlist in prefs and the playlists screen lists it.
 */
package o2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.dorvetia.pro.activities.ChangePlaylistActivity;

import pro.dorvetia.player.R;

public class i extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout form = new LinearLayout(getContext());
        form.setOrientation(LinearLayout.VERTICAL);
        form.setBackgroundColor(0xFF1B1F27);
        EditText name = new EditText(getContext());
        name.setId(R.id.edit_playlist_name);
        name.setHint(R.string.playlist_name);
        EditText url = new EditText(getContext());
        url.setId(R.id.edit_playlist_url);
        url.setHint(R.string.playlist_url);
        Button save = new Button(getContext());
        save.setId(R.id.btn_playlist_save);
        save.setText(R.string.playlist_save);
        save.setOnClickListener(v -> {
            ((ChangePlaylistActivity) requireActivity()).add(name.getText().toString(), url.getText().toString());
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        });
        form.addView(name);
        form.addView(url);
        form.addView(save);
        return form;
    }
}
