/*
 * Sets up the push and analytics SDK on a background thread and then offers tag, alias and enable
 * calls on the resulting PushAgent. The constructor's thread runs initUmeng, which creates the
 * agent and starts device registration, and then registerUmeng, which installs the click and
 * message handlers. The methods that check mPushAgent for null do nothing, or return "", until
 * that thread has assigned it. Incoming notifications raise the notify-dot flag and post an
 * EventBus event. Custom messages are parsed as JSON on the main thread and can trigger a logout
 * alert or a log upload. The tag methods treat tags starting with "tenant" as one group that can
 * be removed or swapped.
 */
package com.dravibex.iwop.handler;

import android.app.Application;
import android.content.Context;
import android.os.Handler;

import com.daldenix.utils.Logger;
import com.dravibex.iwop.R;
import com.dravibex.iwop.general.AppSettingManager;
import com.dravibex.iwop.general.EventMsgSimple;
import com.dravibex.iwop.models.NotifyExtraBean;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengCallback;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;
import com.umeng.message.tag.TagManager;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

import org.android.agoo.huawei.HuaWeiRegister;
import org.android.agoo.xiaomi.MiPushRegistar;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class UmengPushHandler {
    /**
     * Written once by the setup thread and read from callers' threads. volatile makes the
     * assignment visible to them, and null means setup has not reached it yet.
     */
    private volatile PushAgent mPushAgent;

    private boolean mIsRemovingTag = false;
    /**
     * Holds the token reported by the registration callback; getDeviceId reads the registration id
     * from the agent instead of this field.
     */
    private String mDeviceId;

    /**
     * Each call builds a new handler and so starts another setup thread; nothing is cached here.
     */
    public static UmengPushHandler init(Context context) {
        return new UmengPushHandler(context);
    }

    /**
     * The SDK setup runs on a new thread, so mPushAgent stays null until initUmeng reaches it.
     * Until then getDeviceId answers "" and the other calls do nothing.
     */
    public UmengPushHandler(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // registerUmeng must come after initUmeng on this thread, because it uses
                // mPushAgent directly.
                initUmeng(context);
                registerUmeng();
            }
        }).start();
    }

    /**
     * The context must be an Application, because it is cast to one for the Huawei registration.
     * Any other Context throws ClassCastException on the setup thread. The keys for the SDK and
     * MiPush come from string resources.
     */
    private void initUmeng(Context context) {
        UMConfigure.init(context, UMConfigure.DEVICE_TYPE_PHONE, context.getString(R.string.umeng_push_secret));
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
        mPushAgent = PushAgent.getInstance(context);
        mPushAgent.setDisplayNotificationNumber(3);

        UMConfigure.setLogEnabled(false);
        MiPushRegistar.register(context, context.getString(R.string.push_xiaomi_id),
                context.getString(R.string.push_xiaomi_key));
        Logger.i(1, "注册MiPush");
        HuaWeiRegister.register((Application) context);

        mPushAgent.setResourcePackageName("com.dravibex.iwop");


        // Registration reports back asynchronously. Success only stores and logs the token, and
        // failure only logs the two strings.
        mPushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String s) {

                Logger.i(1, "umeng,token:" + s);
                mDeviceId = s;
            }

            @Override
            public void onFailure(String s, String s1) {
                Logger.i(1, "umeng,umeng failure:", s, s1);

            }
        });
    }

    /**
     * Returns "" before setup creates the agent; after that it returns whatever registration id
     * the agent holds.
     */
    public String getDeviceId() {
        if (mPushAgent == null) {
            return "";
        }
        return mPushAgent.getRegistrationId();
    }

    private void registerUmeng() {
        // When a notification with a custom action is clicked, uMessage.custom is parsed as JSON
        // into a NotifyExtraBean and PageTaskHandler opens the matching page. Malformed JSON is
        // printed and nothing else happens.
        UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
            @Override
            public void dealWithCustomAction(Context context, UMessage uMessage) {
                Logger.i(1, "msgCustom:" + uMessage.custom);
                try {
                    final JSONObject json = new JSONObject(uMessage.custom);
                    final NotifyExtraBean bean = new NotifyExtraBean(json);
                    PageTaskHandler.getInstance().pushGoPage(context, bean);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        mPushAgent.setNotificationClickHandler(notificationClickHandler);

        UmengMessageHandler messageHandler = new UmengMessageHandler() {
            @Override
            public void dealWithNotificationMessage(Context context, UMessage uMessage) {
                //调用super，会展示通知，不调用super，则不展示通知
                Logger.i(1, "dealWithNotificationMessage:" + uMessage.toString());
                super.dealWithNotificationMessage(context, uMessage);
                // After the notification is shown, the dot flag is stored and MSG_SHOULD_CHECK_DOT
                // is posted on the default EventBus.
                AppSettingManager.getInstance().setNotifyDotShow(true);
                EventBus.getDefault().post(new EventMsgSimple(EventMsgSimple.MSG_SHOULD_CHECK_DOT));
            }

            @Override
            public void dealWithCustomMessage(Context context, UMessage uMessage) {
                super.dealWithCustomMessage(context, uMessage);
                Logger.i(1, "messageHandler");
                // The work is posted to the main looper, so the logout alert and the rest run on
                // the UI thread whichever thread delivered the message.
                Handler handler = new Handler(context.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Logger.i(1, "runnnnnn");
                        try {
                            final JSONObject json = new JSONObject(uMessage.custom);
                            // A missing or non-numeric type reads as 0 through optInt. That value
                            // matches neither branch, but the message is still logged.
                            final int type = json.optInt("type");      //1,退出登录
                            if (type == 1) {
                                PageTaskHandler.getInstance().showLogoutAlert(context);
                            }

                            if (type == 2) {
                                LogManager.getInstance().upLogToSLS();
                            }

                            LogCreator.log("receive umeng custom message:" + json.toString())
                                    .I().save();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // This call sits outside the try, so the click is tracked even when the
                        // custom payload is not valid JSON.
                        UTrack.getInstance(context).trackMsgClick(uMessage);
                    }
                });
                //自定义消息的点击统计
            }

        };
        mPushAgent.setMessageHandler(messageHandler);
    }

    public void enablePush() {
        if (mPushAgent == null) {
            Logger.i("pushAgent null!");
            return;
        }
        // Both outcomes of enabling are ignored.
        mPushAgent.enable(new IUmengCallback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFailure(String s, String s1) {

            }
        });
    }

    public void addTags(TagManager.TCallBack callback, String... tag) {
        if (mPushAgent == null) {
            return;
        }
        // The tags are passed through as given, and the callback receives the SDK's result.
        mPushAgent.getTagManager().addTags(callback, tag);
    }

    public void removeTenantTags() {
        if (mPushAgent == null) {
            return;
        }
        // The list is walked from the end so that removing index i does not shift entries not yet
        // visited. What remains are the tags starting with "tenant" (and nulls), which are then
        // deleted. For example, ["a", "tenant1", "b"] leaves ["tenant1"].
        mPushAgent.getTagManager().getTags((isSuccess, result) -> {
            if (isSuccess) {
                for (int i = result.size() - 1; i >= 0; i--) {
                    if (result.get(i) == null || result.get(i).startsWith("tenant")) {
                        continue;
                    }
                    result.remove(i);
                }
                String[] a = result.toArray(new String[0]);
                mPushAgent.getTagManager().deleteTags((isSuccess1, result1) -> {
                    if (!isSuccess1) {
                        return;
                    }
                    Logger.i(1, "deleteTag:" + result1.toString());
                }, a);
            }
        });

    }

    public void updateTenantTags(String[] tag) {
        // Replaces the device's tenant tags with the given ones in a chain: fetch all tags, keep
        // those starting with "tenant", delete them, then add the new tags. A failing SDK callback
        // ends the chain in onError, which only logs.
        Observable.create((ObservableOnSubscribe<List<String>>) emitter -> {
            mPushAgent.getTagManager().getTags((isSuccess, result) -> {
                if (isSuccess) {
                    emitter.onNext(result);
                } else {
                    emitter.onError(new Error("tag"));
                }
            });
        })
                .map(strings -> {
                    Logger.i(1, "map");
                    List<String> res = new ArrayList<>();
                    // Scanning from the end reverses the order, so ["tenant1", "x", "tenant2"]
                    // becomes ["tenant2", "tenant1"].
                    for (int i = strings.size() - 1; i >= 0; i--) {
                        if (strings.get(i) == null || !strings.get(i).startsWith("tenant")) {
                            continue;
                        }
                        res.add(strings.get(i));
                    }
                    return res;
                })
                .flatMap(new Function<List<String>, ObservableSource<Boolean>>() {
                    @Override
                    public ObservableSource<Boolean> apply(List<String> ten) {
                        return Observable.create((ObservableOnSubscribe<Boolean>) emitter -> {
                            Logger.i(1, "delete");

                            String[] a = ten.toArray(new String[]{});
                            // With no tenant tags there is nothing to delete, so true is emitted
                            // at once and the add step still runs.
                            if (a.length == 0) {
                                emitter.onNext(true);
                                emitter.onComplete();
                                return;
                            }
                            mPushAgent.getTagManager().deleteTags((isSuccess, result1) -> {
                                if (!isSuccess) {
                                    // A failure inside the SDK callback is passed to the emitter
                                    // so it reaches onError.
                                    emitter.onError(new Error("tenant"));
                                    return;
                                }
                                Logger.i(1, "deleteTag:" + result1.toString());
                                emitter.onNext(true);
                            }, a);
                        });
                    }
                })
                .flatMap(aBoolean -> Observable.create((ObservableOnSubscribe<Boolean>) emitter -> {
                    Logger.i(1, "add");
                    // Runs once for each value from the delete step and adds every tag in the
                    // array passed to updateTenantTags.
                    mPushAgent.getTagManager().addTags((isSuccess, result1) -> {
                        if (!isSuccess) {
                            emitter.onError(new Error("tenant"));
                            return;
                        }
                        emitter.onNext(true);
                    }, tag);
                }))
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        Logger.i(1, "next:" + aBoolean);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.i(1, "onError:" + e.toString() + "," + e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                        Logger.i(1, "onComplete");
                    }
                });
    }

    /**
     * Emits the device's current tag list once when subscribed, or an Error with message "tag" if
     * the fetch fails. Nothing is deleted here.
     */
    public Observable<List<String>> deleteTags() {
        return Observable.create(emitter -> mPushAgent.getTagManager().getTags((isSuccess, result) -> {
            if (isSuccess) {
                emitter.onNext(result);
            } else {
                emitter.onError(new Error("tag"));
            }
        }));
    }

    public void setAlias(String alias) {
        Logger.i(1, "alias", alias);
        if (mPushAgent == null) {
            return;
        }
        // The alias type "id" is the same one deleteAlias uses, and the result is only logged.
        mPushAgent.setAlias(alias, "id", (isSuccess, message) -> {
            Logger.i(1, "umeng,setAlias", isSuccess, message);
        });
    }

    public void deleteAlias(String alias) {
        if (mPushAgent == null) {
            return;
        }
        mPushAgent.deleteAlias(alias, "id", (isSuccess, message) -> {
            Logger.i(1, "Umeng,deleteAlias", isSuccess, message);
        });
    }

}
