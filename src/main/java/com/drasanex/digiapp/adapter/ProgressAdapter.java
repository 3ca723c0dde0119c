/*
 * Feeds a ListView with one row per InproressModel, filling each row's name, credit amount,
 * descriptions, icon and action button from the model at that position. Rows are inflated once and
 * recycled through a ViewHolder stored in the view's tag, so getView only rebinds data. Tapping a
 * row's button copies the model's fields into a Bundle and swaps an NxtDashboardFragment into the
 * hosting activity's containerView. The change is added to the back stack, so Back returns to the
 * list.
 */
package com.drasanex.digiapp.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.drasanex.digiapp.R;
import com.drasanex.digiapp.fragment.NxtDashboardFragment;
import com.drasanex.digiapp.model.InproressModel;

import java.util.ArrayList;

public class ProgressAdapter extends BaseAdapter {

    FragmentManager mFragmentManager;
    private Context context;
    /**
     * Holder for the row currently being bound; getView overwrites it on every call, so it is only
     * meaningful inside that call.
     */
    ViewHolder viewHolder;
    private ArrayList<InproressModel> modellArrayList;
    private FragmentActivity myContext;

    public ProgressAdapter(Context context, ArrayList<InproressModel> ModelList) {
        this.context = context;
        this.modellArrayList = ModelList;
    }

    @Override
    public int getCount() {
        // Starts at zero so that a null list reports an empty adapter instead of crashing: its
        // size() call throws and the exception is swallowed.
        int size = 0;
        try {
            size = modellArrayList.size();
        } catch (Exception e) {

        }
        return size;
    }

    @Override
    public Object getItem(int i) {
        return modellArrayList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so an id stays tied to an item only while the list order
        // is unchanged.
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        // A null view means no recycled row is available; otherwise the holder saved in the tag is
        // reused, so findViewById runs only once per inflated row.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.dashboarditem_list, viewGroup, false);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        final InproressModel Model = (InproressModel) getItem(i);
        viewHolder.appname.setText(Model.getPackage_Name());
        viewHolder.amountcredit_txt.setText(Model.getAmount_Credit());
        viewHolder.button.setText(Model.getClickBLabel());
        viewHolder.txtDesc.setText(Model.getAppSdesc());
        viewHolder.shortdesc.setText(Model.getShortAppSdesc());
        String imgurl=Model.getIcon();
        // Picasso is only asked to load non-empty URLs; it shows placeholder while loading and
        // defaulticon if the load fails.
        if (imgurl != null && !imgurl.isEmpty())
            Picasso.with(context).load(Model.getIcon()).placeholder(R.drawable.placeholder).error(R.drawable.defaulticon).into(viewHolder.imageView);

        // A new listener is set on each bind, so the click always captures the Model for the
        // current position rather than the one a recycled row showed before.
        viewHolder.button.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {
                NxtDashboardFragment fragment2 = new NxtDashboardFragment();
                // The cast requires the adapter's context to be a FragmentActivity whose layout
                // holds containerView; any other Context throws ClassCastException on click.
                FragmentManager fm = ((FragmentActivity) context).getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fm.beginTransaction();

                // These keys must match the ones NxtDashboardFragment reads in getDescp; "url" and
                // "weburl" both carry the same web URL.
                Bundle args = new Bundle();
                args.putString("id",Model.getPackage_ID());
                args.putString("url", Model.getWebUrl());
                args.putString("amount", Model.getAmount_Credit());
                args.putString("imgicon",Model.getIcon());
                args.putString("appdesc", Model.getAppSdesc());
                args.putString("buttonlbl", Model.getClickBLabel());
                args.putString("appname",Model.getPackage_Name());
                args.putString("shortdesc",Model.getShortAppSdesc());
                args.putString("weburl",Model.getWebUrl());
                args.putString("workurl",Model.getWork_url());

                fragment2.setArguments(args);

                fragmentTransaction.replace(R.id.containerView, fragment2);
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                // Adding to the back stack with a null name lets Back pop the detail fragment and
                // restore the list.
                fragmentTransaction.addToBackStack(null);

                fragmentTransaction.commit();


            }
        });

        return view;

    }

    private class ViewHolder {

        TextView appname, amountcredit_txt, txtDesc, shortdesc, txtDnloaddeatil;
        ImageView imageView;
        Button button;

        public ViewHolder(View view) {
            shortdesc = (TextView) view.findViewById(R.id.dwnloaddetail);
            appname = (TextView) view.findViewById(R.id.appname);
            imageView = (ImageView) view.findViewById(R.id.appImage);
            txtDesc = (TextView) view.findViewById(R.id.appdesc);
            txtDnloaddeatil = (TextView) view.findViewById(R.id.dwnloaddetail);
            amountcredit_txt = (TextView) view.findViewById(R.id.amount_txt);
            button = (Button) view.findViewById(R.id.install);
        }
    }

}
