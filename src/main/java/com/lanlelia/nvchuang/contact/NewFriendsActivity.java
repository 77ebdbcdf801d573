/*
 * Shows the friend requests stored locally for the current user, lets the user accept one, and can
 * clear them all. loadApplyRecords reads the records from LocalDataManager, marks them read and
 * cancels their notifications. Accepting is a two-step exchange through the handler. The adapter
 * posts message 0 with a record, acceptFriend sends the server request, and a successful reply
 * posts message 1. That step sends an IM message, broadcasts NEW_FRIEND_ACTION and marks the
 * record accepted in the list. selectedRecord carries the record between these steps and is reset
 * to null at the end.
 */
package com.lanlelia.nvchuang.contact;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.common.CustomCommitDialog;
import com.lanlelia.nvchuang.database.LocalDataManager;
import com.lanlelia.nvchuang.main.BaseActivity;
import com.lanlelia.nvchuang.main.ImLoginHelper;
import com.lanlelia.nvchuang.model.ApplyRecordModel;
import com.lanlelia.nvchuang.utils.ApiRequest;
import com.lanlelia.nvchuang.utils.MyApplication;
import com.lanlelia.nvchuang.utils.ResponseDecoder;

import http.AjaxCallBack;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NewFriendsActivity extends BaseActivity implements View.OnClickListener {
  /**
   * Action of the broadcast sent after an accept, with the friend's id in the "new_friend_id"
   * extra.
   */
  public static final String NEW_FRIEND_ACTION=MyApplication.actionPrefix+"action.new.friend.added";
  private NewFriendAdapter adapter;
  private LinearLayout loadingLayout;
  private TextView failText;
  private LinearLayout loadingFailLayout;
  /**
   * Same list object the adapter shows, so changing its entries or clearing it only needs a
   * notifyDataSetChanged.
   */
  private List<ApplyRecordModel> applyRecords;
  private ImLoginHelper friendMsgHelper;
  private ApplyRecordModel selectedRecord;
  /**
   * Opened in loadApplyRecords and reused by the clear-all confirmation, so it must be opened
   * before that button is used.
   */
  private LocalDataManager applyRecordDao;
  private CustomCommitDialog commitDialog;

  /**
   * Created with the activity, so every step of the accept flow runs on the main thread and may
   * touch views.
   */
  private Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      try {
        switch (msg.what) {
          // Sent by NewFriendAdapter, which receives this handler in initViews.
          case 0:
            // 同意好友申请
            selectedRecord = (ApplyRecordModel) msg.obj;
            acceptFriend();
            break;
          // Sent by acceptFriend once the server replies with result "0", with the accepted record
          // as obj.
          case 1:
            selectedRecord = (ApplyRecordModel) msg.obj;
            // Sends an IM apply message of type "1" to the accepted friend before other screens
            // are told through the broadcast.
            friendMsgHelper.sendApplyMessage(NewFriendsActivity.this, "", selectedRecord.getFriendId(), "1", "");
            Intent broadcast = new Intent(NEW_FRIEND_ACTION);
            broadcast.putExtra("new_friend_id", selectedRecord.getFriendId());
            sendBroadcast(broadcast);
            markRecordAccepted();
            break;
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    MyApplication.getInstance().addActivity(this);
    setContentView(R.layout.new_friend_list_view);

    initViews();

    loadApplyRecords();
  }

  private void initViews() {
    try {
      loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
      loadingFailLayout = (LinearLayout) findViewById(R.id.loading_fail_layout);
      failText = (TextView) findViewById(R.id.fail_txt);

      friendMsgHelper = new ImLoginHelper();

      ((TextView) findViewById(R.id.middle_tv))
          .setText(getResources().getString(R.string.contact_new_friend));
      Button rightbutton = (Button) findViewById(R.id.right_btn);
      rightbutton.setBackgroundResource(R.mipmap.ic_action_clear);
      rightbutton.setVisibility(View.GONE);

      Button rightTextBotton = (Button) findViewById(R.id.right_text_btn);
      rightTextBotton.setVisibility(View.VISIBLE);
      rightTextBotton.setText(R.string.new_msg_list_title_right_btn);
      rightTextBotton.setOnClickListener(this);
      rightbutton.setOnClickListener(this);
      rightbutton.setOnClickListener(this);

      Button leftButton = (Button) findViewById(R.id.left_btn);
      leftButton.setBackgroundResource(R.drawable.nv_back_selector);
      leftButton.setOnClickListener(this);

      ListView newsListView = (ListView) findViewById(R.id.new_friend_lv);
      adapter = new NewFriendAdapter(this, handler);
      newsListView.setAdapter(adapter);
      // Resolves the dialog theme by name at run time instead of through an R constant.
      commitDialog = new CustomCommitDialog(this, getResources().getIdentifier("Theme_dialog", "style", getPackageName()));
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void loadApplyRecords() {
    try {
      // Records come from the local database, so there is no network wait and the loading view is
      // hidden at once.
      loadingLayout.setVisibility(View.GONE);

      applyRecordDao = new LocalDataManager();
      applyRecordDao.open(this);
      applyRecords = applyRecordDao.getApplyRecords(MyApplication.getCurrentUid());
      adapter.setRecords(applyRecords);
      // The records are marked read right after being read, so opening this screen is what clears
      // their unread state.
      applyRecordDao.markApplyRecordRead(MyApplication.getCurrentUid());

      if (applyRecords.size() == 0) {
        loadingFailLayout.setVisibility(View.VISIBLE);
        failText.setText("暂无好友申请");
      }
      NotificationManager notificationManager = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);
      for (ApplyRecordModel record : applyRecords) {
        // Each record's notification is cancelled by its stored id parsed as an int. A non-numeric
        // id throws, ending the loop, and the exception is caught below.
        notificationManager.cancel(Integer.parseInt(record.getNotifyId()));
      }

    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void markRecordAccepted() {
    try {

      friendMsgHelper.notifyFriendState(this, MyApplication.getCurrentUid(), selectedRecord.getFriendId());
      for (ApplyRecordModel model : applyRecords) {
        // Matches by message id and updates only the first match.
        if (model.getMessageId().equals(selectedRecord.getMessageId())) {
          model.setStatus("1");
          break;
        }
      }

      adapter.notifyDataSetChanged();
      // Reset so a stale record cannot leak into the next accept.
      selectedRecord = null;
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void acceptFriend() {
    try {
      // Copied into a final local so the reply carries the record that was selected when the
      // request was sent, even if selectedRecord changes meanwhile.
      final ApplyRecordModel record = selectedRecord;
      AjaxCallBack<String> callBack = new AjaxCallBack<String>() {
        @Override
        public void onSuccess(String data) {
          super.onSuccess(data);
          try {
            JSONObject temp = new JSONObject(ResponseDecoder.decode(data));
            // Only a "0" result moves on to message 1; other results and network failures change
            // nothing, and the row stays unaccepted.
            if ("0".equals(temp.getString("result"))) {
              Message msg = new Message();
              msg.what = 1;
              msg.obj = record;
              handler.sendMessage(msg);

            }
          } catch (Exception e) {
            e.printStackTrace();
          }
        }

        @Override
        public void onFailure(Throwable t, int errorNO, String strMsg) {
          super.onFailure(t, errorNO, strMsg);
        }
      };

      JSONObject postData = new JSONObject();
      postData.put("current_uid", MyApplication.getCurrentUid());
      postData.put("action", "friendMsg");
      // Type "1" together with the friend and message ids asks the server to accept that specific
      // request.
      postData.put("type", "1");
      postData.put("user_id", selectedRecord.getFriendId());
      postData.put("message_id", selectedRecord.getMessageId());

      ApiRequest.postToServer(postData.toString(), callBack);
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onClick(View view) {
    try {
      switch (view.getId()) {
        case R.id.left_btn:
          finish();
          overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
          break;
        case R.id.right_text_btn:

            commitDialog.showMessage("提示", "清空好友申请消息?", "确定", "取消", true);
            // Both listeners are attached again on every tap, replacing the previous ones on the
            // same dialog buttons.
            commitDialog.getCancelBtn().setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                commitDialog.dismiss();
              }
            });
            commitDialog.getSureBtn().setOnClickListener(new View.OnClickListener() {

            @Override
              public void onClick(View view) {
              // Deletes the stored records for the current user, then empties the shared list so
              // the adapter shows nothing.
              applyRecordDao.deleteApplyRecords(MyApplication.getCurrentUid());
                applyRecords.clear();
              adapter.notifyDataSetChanged();
              commitDialog.dismiss();
            }
          });
          break;
        default:
          break;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      try {
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    // The back key finishes with a slide-out animation and still passes the event to the base
    // class.
    return super.onKeyUp(keyCode, event);
  }

}
