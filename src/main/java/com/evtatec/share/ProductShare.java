/*
 * Popup for one product that shows its name and price. Its share area sends that text plus a link
 * through the system share chooser and then closes; the cancel button only closes it.
 */
package com.evtatec.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evtatec.lvyouquan.Consultant.R;
import com.evtatec.lvyouquan.Consultant.Util.StringUtil;
import com.evtatec.lvyouquan.Consultant.javabean.ProductList;

/**
 * 产品分享弹窗：显示产品名称和价格，分享时把名称、价格和链接交给系统的分享选择框
 */
public class ProductShare extends PopupWindow {

    public ProductShare(final Activity activity, final ProductList product, final String pageUrl) {
        // Full width and content height; focusable true lets the popup take key events such as
        // Back.
        super(View.inflate(activity, R.layout.share_item_dialog, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background drawable, here fully transparent, lets the popup close on a touch outside
        // it.
        setBackgroundDrawable(new ColorDrawable(0));
        View view = getContentView();
        // Example: name "Tour" with price 1999 gives "Tour ￥1999"; the shared text later appends a
        // space and the link.
        final String text = product.getName() + " ￥" + product.getPersonPrice();
        ((TextView) view.findViewById(R.id.Title)).setText(text);
        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        view.findViewById(R.id.LinearLayout_allShareButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The product's own link is used first; when it is blank, the page URL given to
                // the constructor is used instead.
                String link = StringUtil.isBlank(product.getLinkUrl()) ? pageUrl : product.getLinkUrl();
                Intent send = new Intent(Intent.ACTION_SEND);
                send.setType("text/plain");
                send.putExtra(Intent.EXTRA_SUBJECT, product.getName());
                send.putExtra(Intent.EXTRA_TEXT, text + " " + link);
                activity.startActivity(Intent.createChooser(send, "分享"));
                dismiss();
            }
        });
    }
}
