/*
 * Runs the abuse-report flow for a profile and checks a profile's status. showReportDialog shows a
 * confirmation dialog with a reason radio group. Its report button fills in the report's agent id
 * and reason, then opens a thank-you dialog. The report is sent with ItemRequest only when that
 * second dialog is dismissed; after the request completes, the session is reset and the main
 * screen opened. The cancel button just closes the first dialog, so nothing is sent.
 * isInactiveStatus is a separate status test.
 */
package br.com.welvilio.intoyou.util;

import android.content.DialogInterface;
import android.view.View;
import android.widget.RadioGroup;

import br.com.welvilio.intoyou.R;
import br.com.welvilio.intoyou.base.FirebaseBaseActivity;
import br.com.welvilio.intoyou.base.ProtectedActivity;
import br.com.welvilio.intoyou.model.user.AbuseReport;
import br.com.welvilio.intoyou.model.user.UserProfile;
import br.com.welvilio.intoyou.network.Task;
import br.com.welvilio.intoyou.network.task.ItemRequest;
import br.com.welvilio.intoyou.view.dialog.DialogBuilder;

public class AbuseReportHelper {

    public static void showReportDialog(final FirebaseBaseActivity activity, final AbuseReport report) {

        final DialogBuilder dialog = new DialogBuilder(activity);

        dialog.setMessage(activity.getString(R.string.abuse_user_areyousure))
                .setLayout(R.layout.dlg_frag_report)
                .setPositiveButton(activity.getString(R.string.abuse_report), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();

                        // Falls back to "-1" as the agent id when no user is held in the shared
                        // ProtectedActivity.user field.
                        report.agentId = ProtectedActivity.user != null ? ProtectedActivity.user.id : "-1";

                        final RadioGroup radioGroup = (RadioGroup) dialog.getContentView().findViewById(R.id.rdoAbuseDesc);
                        int checkedRadioButtonId = radioGroup.getCheckedRadioButtonId();

                        // Stays -1 when no button is checked, since getCheckedRadioButtonId
                        // returns -1 then, or when the checked id is not one of the four.
                        // rdoAbuse1 to rdoAbuse4 map to 0 to 3, so checking rdoAbuse3 gives 2.
                        int reason = -1;

                        if(checkedRadioButtonId == R.id.rdoAbuse1) {
                            reason = 0;
                        } else if(checkedRadioButtonId == R.id.rdoAbuse2) {
                            reason = 1;
                        } else if(checkedRadioButtonId == R.id.rdoAbuse3) {
                            reason = 2;
                        } else if(checkedRadioButtonId == R.id.rdoAbuse4) {
                            reason = 3;
                        }

                        report.reason = reason;

                        final DialogBuilder thankYouDialog = new DialogBuilder(activity);

                        thankYouDialog.setMessage(activity.getString(R.string.abuse_thankyou))
                                .setPositiveButton(activity.getString(R.string.txt_ok), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        thankYouDialog.dismiss();
                                    }
                                })
                                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialogInterface) {
                                        // Sending lives in the dismiss listener, so tapping OK,
                                        // pressing back or touching outside the cancelable dialog
                                        // all send the report. When the request completes,
                                        // resetSessionState runs before goToMainActivity.
                                        new ItemRequest(activity, report).run(new Task.Callback() {
                                            @Override
                                            public void onComplete() {
                                                activity.resetSessionState();
                                                activity.goToMainActivity();
                                            }
                                        });
                                    }
                                })
                                .setCancelable(true)
                                .show();
                    }
                }).setNegativeButton(activity.getString(R.string.abuse_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        }).setCancelable(true).show();



    }

    /**
     * Returns false for null and for any object that is not a UserProfile, so callers can pass any
     * list item without checking its type first.
     */
    public static boolean isInactiveStatus(FirebaseBaseActivity activity, Object object) {
        if (object != null && object instanceof UserProfile) {
            UserProfile up = (UserProfile) object;
            // status codes 2, 3 and 4 mark a profile that is no longer active
            if (up.status == 2 || up.status == 3 || up.status == 4) {
                return true;
            }
        }
        return false;
    }
}
