/*
 * Declares metadata for app screens. The nested Screens enum gives each screen a numeric code, a
 * group number, a title and the fully qualified class name of its activity or fragment, taken from
 * Class.getName.
 */
package com.synefen.smartmeasure.utils;

import com.synefen.smartmeasure.activities.LegalActivity;
import com.synefen.smartmeasure.activities.NewSignUpActivity;

import unnamed.BlePhotoMarkupConfirmFragment;
import unnamed.LegalFragment;
import unnamed.PhotoMarkupMainFragment;

/*
* <h1>Screens Meta file</h1>
* <p>Maintains screen specific metadata</p>
*/

public enum ScreensMeta {
    /**
     * No constants; the outer enum only acts as a container for Screens.
     */
    ;

    public enum Screens {
        NotDefined(0, 0, "Undefined", "NotDefined"),
        Signup(2, 1, "Signup", NewSignUpActivity.class.getName()),
        LegalMain(3, 1, "Signup", LegalActivity.class.getName()),
        LegalDetails(8, 1, "LegalDetails", LegalFragment.class.getName()),
        PhotoMarkupUpldMain(10, 1, "PhotoMarkupUpload", PhotoMarkupMainFragment.class.getName()),
        /**
         * Its group 10 equals PhotoMarkupUpldMain's code, while the other real screens use group
         * 1.
         */
        PhotoMarkupUpldConfirm(12, 10, "PhotoMarkupUploadConfirm", BlePhotoMarkupConfirmFragment.class.getName()),;
        
        public final int code;
        public final int group;
        public final String title;
        public final String className;

        Screens(int code, int group, String title, String className) {
            this.code = code;
            this.group = group;
            this.title = title;
            this.className = className;
        }
    }
}
