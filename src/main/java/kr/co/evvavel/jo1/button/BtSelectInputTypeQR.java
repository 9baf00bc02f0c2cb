/*
 * A compound view that inflates a fixed layout holding one text label and one image. When it is
 * built from XML, it fills both from the ButtonSelectInputType styled attributes. The two-argument
 * constructor runs the plain inflation first, so the child views exist before the attribute values
 * are applied to them.
 */
package kr.co.evvavel.jo1.button;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import kr.co.evvavel.jo1.R;

public class BtSelectInputTypeQR extends RelativeLayout {

    private TextView tv_bt_select_input_qr;
    private ImageView iv_bt_select_input_qr;
    private String bytton_select_input_type_text;
    private Drawable bytton_select_input_type_img;




    /**
     * When built in code, the view only inflates its layout, so the label and image stay as the
     * layout defines them.
     */
    public BtSelectInputTypeQR(Context context) {
        super(context);
        init();
    }

    public BtSelectInputTypeQR(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }



    private void init() {
        inflate(getContext(), R.layout.bt_select_input_qr, this);
        tv_bt_select_input_qr = findViewById(R.id.tv_bt_select_input_qr);
        iv_bt_select_input_qr = findViewById(R.id.iv_bt_select_input_qr);
    }
    /**
     * An attribute not set in XML reads back as null here, so setText and setImageDrawable then
     * get null and the label or image comes out blank.
     */
    private void init(Context context, AttributeSet attrs) {
        init();

        // TypedArray : 속성 배열의 컨테이너로 사용.
        TypedArray bt_input_qr_item = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ButtonSelectInputType, 0, 0);

        // The finally block makes sure recycle runs even if reading an attribute throws, since a
        // TypedArray must not be used after recycle.
        try {
            //XML 상에서 설정해둔 아트리뷰트들을 가져와서 각각 초기화 시킴 (1: 텍스트, 0: 이미지)
            bytton_select_input_type_text = bt_input_qr_item.getString(1);
            bytton_select_input_type_img = bt_input_qr_item.getDrawable(0);

        } finally {
            // 재활용을 위해 typearray 를 recycle 해줌
            bt_input_qr_item.recycle();
        }

        //XML 상에서 설정해둔 아트리뷰트들의 값 set
        tv_bt_select_input_qr.setText(bytton_select_input_type_text);
        iv_bt_select_input_qr.setImageDrawable(bytton_select_input_type_img);
    }

    //창 포커스가 바뀔 때 호출되는 메소드
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
    }
}
