/*
 * Shows a Card as plain debugging text in one TextView: its id and type, then each non-null item
 * as a numbered title with an optional subtitle.
 */
package com.obvitro.holders;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cybetor.obvitro.R;
import com.obvitro.generics.GenericHolder;
import com.obvitro.generics.Layout;
import com.obvitro.generics.SubType;
import com.obvitro.sdk.Card;
import com.obvitro.sdk.CardItem;

@Layout(R.layout.card_dummy)
@SubType("dummy")
public class CardDummy extends GenericHolder<Card> {

   TextView textView;

   public CardDummy(View itemView) {
      super(itemView);
   }

   public void create() {
      // The layout root itself must be a TextView, and bind relies on this field having been set.
      textView = (TextView) itemView;
   }

   @Override
   public void bind(Card data, int position) {
      StringBuilder sb = new StringBuilder();
      sb.append("id: ").append(data.id).append("\n")
            .append(data.type).append("\n")
            .append("\n");


      for(int i=0; i<data.items.size(); i++) {
         CardItem item = data.items.get(i);
         if( item == null ) continue;

         // Numbering uses the list index, so skipped null items leave gaps: items A, null, B print
         // as 1. A and 3. B.
         sb.append(i+1).append(". ")
               .append(item.title);

         if( !TextUtils.isEmpty(item.subtitle) ) {
            sb.append("/").append(item.subtitle);
         }

         sb.append("\n\n");
      }

      textView.setText(sb.toString());
   }
}
