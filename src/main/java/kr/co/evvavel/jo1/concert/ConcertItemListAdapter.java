/*
 * A RecyclerView adapter, used as ViewPager2 pages, that binds each concert model to a card. Each
 * card gets the poster loaded by Glide, name, location and date text, and a background frame
 * chosen by whether the position is even or odd. The adapter keeps the list reference it is given
 * and takes its count from that list. Taps on the poster go to one OnItemClickListener. Binding
 * also writes the bound model into GlobalData, so after a bind the global concert is the last one
 * bound, not necessarily the one on screen.
 */
package kr.co.evvavel.jo1.concert;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import kr.co.evvavel.jo1.R;
import kr.co.evvavel.jo1.global.GlobalData;
import kr.co.evvavel.jo1.network.AppNetworkConcertItemDataModel;

public class ConcertItemListAdapter extends RecyclerView.Adapter<ConcertItemListAdapter.ViewHolder> {

    private List<AppNetworkConcertItemDataModel> appNetworkConcertItemDataModelList;
    private Context mContext;
    /**
     * Must be set before any poster can be tapped, because the click handler calls it without a
     * null check.
     */
    public OnItemClickListener mOnItemClickListener = null ;
    GlobalData globalData = GlobalData.getInstance();

    public ConcertItemListAdapter(Context mContext, List<AppNetworkConcertItemDataModel> appNetworkConcertItemDataModelList) {
        this.mContext = mContext;
        this.appNetworkConcertItemDataModelList = appNetworkConcertItemDataModelList;
    }

    public interface OnItemClickListener {
        void onItemClick(View v, AppNetworkConcertItemDataModel appNetworkConcertItemDataModel, int pos) ;
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener ;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false, since the RecyclerView attaches the item view itself.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_container_concertlist_recycler, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        // Captured as final so the click below reports the model that was bound here, together
        // with its bind-time position.
        final AppNetworkConcertItemDataModel appNetworkConcertItemDataModel = appNetworkConcertItemDataModelList.get(position);
        holder.setLocationData(appNetworkConcertItemDataModelList.get(position));
        // Called after setLocationData; the frame is the view's background, so the poster the load
        // puts in front of it does not replace it.
        holder.setConcertListBackgroundImage(appNetworkConcertItemDataModelList.get(position), appNetworkConcertItemDataModelList.size(), position);
        holder.iv_img_concertlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemClickListener.onItemClick(v, appNetworkConcertItemDataModel, position);
            }
        });

    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    public void getItemList() {
    }

    @Override
    public int getItemCount() {
        // Follows the list passed to the constructor, so changes to that same list change the
        // count.
        return appNetworkConcertItemDataModelList.size();
    }

    //ViewHolder 클래스
    public class ViewHolder extends RecyclerView.ViewHolder {  //리사이클러뷰에 들어갈 뷰를 저장함.
        /*카드뷰 초기화 */

        ImageView iv_img_concertlist;
        private TextView tv_concert_info_city;
        private TextView tv_concert_info_location;
        private TextView tv_concert_info_time;
        private int dotscount;
        private ImageView[] dots;
        Context context;


        public ViewHolder(View view) {
            super(view);
            iv_img_concertlist      = view.findViewById(R.id.iv_img_concertlist);
            tv_concert_info_city    = view.findViewById(R.id.tv_concert_info_city);
            tv_concert_info_location = view.findViewById(R.id.tv_concert_info_location);
            tv_concert_info_time = view.findViewById(R.id.tv_concert_info_time);

            this.context = view.getContext();
        }



        /*카드뷰 이미지 셋업*/
        void setConcertListBackgroundImage(AppNetworkConcertItemDataModel appNetworkConcertItemDataModel, int dotscount, int position){

                // Overwrites the global concert on every bind, including offscreen pages the pager
                // prepares.
                globalData.setConcertItemDataModel(appNetworkConcertItemDataModel);
                    // Positions are never negative, so the remainder is 0 or 1: positions 0 and 2
                    // get the left frame, 1 and 3 the right one.
                    int remainder = position % 2;
                    if(remainder == 0){
                        iv_img_concertlist.setBackgroundResource(R.drawable.btn_concertlist_left);
                    }else if(remainder == 1){
                        iv_img_concertlist.setBackgroundResource(R.drawable.btn_concertlist_right);
                    }

        }

        /**
         * Builds dotscount dot views, all inactive, and then marks the one at position as active.
         * position must be below dotscount, or the final array access throws.
         */
        void setSliderDotsPanel(AppNetworkConcertItemDataModel appNetworkConcertItemDataModel, int dotscount, int position) {
            globalData.setConcertItemDataModel(appNetworkConcertItemDataModel);
            this.dotscount = dotscount;
            dots      = new ImageView[dotscount];
            for(int i = 0; i < dotscount; i++){
                dots[i] = new ImageView(context);
                dots[i].setImageDrawable(ContextCompat.getDrawable(context, R.drawable.non_active_dot));
                LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layout.setMargins(8, 0, 8, 0);
            }
                for(int i=0; i < this.dotscount; i++){
                    dots[i].setImageDrawable(ContextCompat.getDrawable(context, R.drawable.non_active_dot));
                }
                dots[position].setImageDrawable(ContextCompat.getDrawable(context, R.drawable.active_dot));
        }

        void setLocationData(AppNetworkConcertItemDataModel locall) {
            // Glide ties the request to mContext's lifecycle. thumbnail(0.5f) first shows a
            // half-size load of the same image while the full one arrives.
            Glide.with(mContext)
                    .load(locall.getApp_image_poster1_url())
                    .thumbnail(0.5f)
                    .into(iv_img_concertlist);
            tv_concert_info_city.setText(locall.getConcert_name());
            tv_concert_info_location.setText(locall.getConcert_location());
            // String.valueOf turns a null date into the text "null" instead of passing null to
            // setText.
            tv_concert_info_time.setText(String.valueOf(locall.getConcert_date()));
        }
    }

}
