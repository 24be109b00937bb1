/*
 * Shows a full-width dialog pinned to the bottom of the screen that lists type entries in a
 * RecyclerView and reports the tapped position to a listener. Callers set the list and the
 * listener before the dialog is shown, because onCreateDialog builds the content and gives the
 * list to the adapter only once; a list set after that does not reach the adapter. A tap clears
 * the check flag on every entry, checks the tapped one, redraws the list and only then calls the
 * listener, so at most one entry is checked afterwards.
 */
package android.decorate.gallery.lorlaren.com.pages.views;

import android.app.Dialog;
import android.decorate.gallery.lorlaren.com.R;
import android.decorate.gallery.lorlaren.com.pages.adapter.FilterDialogAdapter;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.android.jiajuol.commonlib.biz.dtos.TypeList;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

public class FilterDialogFragment extends DialogFragment implements View.OnClickListener {
    private FilterDialogAdapter adapter;
    private FilterDialogFragment.OnFilterSelectedListener listener;
    private List<TypeList> typeList;

    private RecyclerView recyclerView;

    public static FilterDialogFragment newInstance() {
        return new FilterDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.Dialog_NoTitle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(true);
        View view = createContentView();
        dialog.setContentView(view);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the keyboard mode on the host activity's window, not on the dialog's, and nothing
        // here restores the earlier mode.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The window is sized here rather than in onCreateDialog; by onResume the dialog and its
        // window exist, so getDialog() is not null.
        Window window = getDialog().getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
    }

    private View createContentView() {
        // Inflated with no parent; the width and gravity come from onResume instead.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_select_grid_list, null);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_bottom_dialog_select);
        adapter = new FilterDialogAdapter();
        recyclerView.setAdapter(adapter);
        // The data is handed over only at this point, which is why setTypeList has to be called
        // before the dialog is created.
        adapter.setNewData(typeList);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Reads the fragment's own adapter field, which is the same instance the callback
                // receives as its parameter.
                List<TypeList> typeLists = FilterDialogFragment.this.adapter.getData();
                for (TypeList t : typeLists) {
                    t.setCheck(false);
                }
                TypeList t = typeLists.get(position);
                t.setCheck(true);
                // A full refresh is needed because the flag changed on two rows: the one just
                // unchecked and the one just checked.
                FilterDialogFragment.this.adapter.notifyDataSetChanged();
                // The listener is optional; without one, the tap still updates the check marks.
                if (listener != null) {
                    listener.onFilterSelected(position);
                }
            }
        });
        return view;
    }

    @Override
    public void onClick(View v) {
        // Only the ll_container id dismisses the dialog; a click from any other view id does
        // nothing.
        switch (v.getId()) {
            case R.id.ll_container:
                this.dismiss();
                break;
        }
    }

    public void setListener(FilterDialogFragment.OnFilterSelectedListener listener) {
        this.listener = listener;
    }

    public void setTypeList(List<TypeList> typeList) {
        this.typeList = typeList;
    }

    /**
     * Receives the index into the adapter's data, which is the same order as the list given to
     * setTypeList.
     */
    public interface OnFilterSelectedListener {
        void onFilterSelected(int pos);
    }
}
