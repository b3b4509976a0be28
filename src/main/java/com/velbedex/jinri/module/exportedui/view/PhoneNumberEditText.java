/*
 * Phone number field that reformats its text on every change into groups of 3, 4 and 4 digits
 * separated by spaces, and moves the cursor to follow the edit. Spaces typed elsewhere are
 * dropped. When the rebuilt text differs, setText triggers this method again, and that nested call
 * stops because already formatted text rebuilds to itself.
 */
package com.velbedex.jinri.module.exportedui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class PhoneNumberEditText extends EditText {

    public PhoneNumberEditText(Context context) {
        super(context);
    }

    public PhoneNumberEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhoneNumberEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 监控text的删除与增加 如果是增 则自动添加空格 如果是删 则查看前面是否有空格 有的话将其删除
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        super.onTextChanged(s, start, before, count);
        if (s == null || s.length() == 0) {
            return;
        }

        StringBuilder str = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            // Indexes 3 and 8 are where the separators belong, so characters there are kept even
            // if they are spaces; at every other index spaces are dropped.
            if (i != 3 && i != 8) {
                if (s.charAt(i) != ' ') {
                    str.append(s.charAt(i));

                    // When the builder reaches length 4 or 9 ending in a digit, a space is
                    // inserted before that digit. For example, typing "1234" builds "123" and then
                    // "1234", which becomes "123 4".
                    if (str.length() == 4 || str.length() == 9) {
                        if (str.charAt(str.length() - 1) != ' ') {
                            str.insert(str.length() - 1, ' ');
                        }
                    }
                }
            } else {
                str.append(s.charAt(i));

                if ((str.length() == 4 || str.length() == 9)) {
                    if (str.charAt(str.length() - 1) != ' ') {
                        str.insert(str.length() - 1, ' ');
                    }
                }
            }
        }

        if (!str.toString().equals(s.toString())) {
            // Cursor placement, for the typed "1234": start is 3 and before is 0. index starts at
            // 4, and since str has a space at 3 it becomes 5, just after the "4". Deleting onto a
            // separator (before is not 0) moves the cursor back instead.
            int index = start + 1;
            if (str.charAt(start) == ' ') {
                if (before == 0) {
                    index++;
                } else {
                    index--;
                }
            } else {
                if (before == 1) {
                    index--;
                }
            }

            setText(str.toString());
            setSelection(index);
        }
    }
}
