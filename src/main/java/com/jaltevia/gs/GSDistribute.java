/*
 * Fans game lifecycle and event calls out to GSProxy implementations chosen at run time. GsInit
 * reads a JSON array from GameHelp.getGSImply(), loads the class named in each entry by
 * reflection, stores the instance in implementList and calls its initSDK. Every other public
 * method loops over that list in insertion order and forwards its arguments to the matching
 * GSProxy method. The list is the only shared state, so GsInit must run first; until then the
 * forwarders do nothing.
 */
package com.jaltevia.gs;

import android.content.Context;
import android.content.Intent;

import com.jaltevia.bean.UploadDataBean;
import com.jaltevia.core.GameHelp;
import com.jaltevia.core.Params;
import com.jaltevia.gs.bean.GSBean;
import com.jaltevia.log.LogFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GSDistribute {
   /**
    * Filled only by GsInit; because it is public and mutable, any change to it alters which
    * implementations receive later calls.
    */
   public List<GSProxy> implementList = new ArrayList<>();

   /**
    * Forwards to each proxy in list order without catching anything, so if one proxy throws, the
    * later ones miss this call and the exception reaches the caller; every forwarder below behaves
    * the same way.
    */
   public void createRole(Context context, GSBean gsBean) {
      for(int i = 0; i < this.implementList.size(); ++i) {
         this.implementList.get(i).createRole(context, gsBean);
      }

   }

   public void exit(Context context, GSBean gsBean) {
      for(int i = 0; i < this.implementList.size(); ++i) {
         this.implementList.get(i).exit(context, gsBean);
      }

   }

   public void GsInit(Context context, GSBean gsBean) {
      // Clearing first lets a repeated GsInit rebuild the list instead of appending duplicates;
      // the earlier proxies are dropped with no call on them.
      this.implementList.clear();

      try {
         String channelImpl = this.initChannelImpl(context);
         if (channelImpl != null) {
            JSONArray jsonArray = new JSONArray(channelImpl);

            // Each entry names a GSProxy implementation class to load and initialise
            for(int i = 0; i < jsonArray.length(); ++i) {
               JSONObject impl = jsonArray.getJSONObject(i);
               String className = impl.getString(Params.CONSTVALUE[178]);
               // Needs the named class on the class path with an accessible no-argument
               // constructor; a failure here, or an instance that is not a GSProxy, ends the whole
               // loop.
               GSProxy proxy = (GSProxy)Class.forName(className).newInstance();
               // Adding before initSDK matters on failure: with entries A, B, C and B's initSDK
               // throwing, the list ends as [A, B] and C is never loaded; if B's constructor threw
               // instead, it ends as [A].
               this.implementList.add(proxy);
               proxy.initSDK(context, gsBean);
            }
         }
      } catch (Exception e) {
         // GsInit never throws; errors from parsing, loading or initialising show up only in this
         // log line.
         LogFactory.getLogger().error("occur exception: " + e);
      }

   }

   private String initChannelImpl(Context context) {
      try {
         String gsImply = GameHelp.getGSImply();
         // Both null and an empty string become null, so GsInit needs only one check; a lookup
         // exception also yields null, which leaves the list empty.
         return gsImply == null ? null : (gsImply.isEmpty() ? null : gsImply);
      } catch (Exception e) {
         LogFactory.getLogger().error("occur exception: " + e);
         return null;
      }
   }

   public void levelUp(Context context, GSBean gsBean) {
      for(int i = 0; i < this.implementList.size(); ++i) {
         this.implementList.get(i).levelUp(context, gsBean);
      }

   }

   public void loginGame(Context context, GSBean gsBean) {
      for(int i = 0; i < this.implementList.size(); ++i) {
         this.implementList.get(i).loginGame(context, gsBean);
      }

   }

   public void logout(Context context, GSBean gsBean) {
      for(int i = 0; i < this.implementList.size(); ++i) {
         this.implementList.get(i).logout(context, gsBean);
      }

   }

   public void moneyChange(Context context, GSBean gsBean) {
      for(int i = 0; i < this.implementList.size(); ++i) {
         this.implementList.get(i).moneyChange(context, gsBean);
      }

   }

   /**
    * Every proxy receives every requestCode and Intent, with no filtering here.
    */
   public void onActivityResult(Context context, int requestCode, Intent data, GSBean gsBean) {
      for(int i = 0; i < this.implementList.size(); ++i) {
         this.implementList.get(i).onActivityResult(context, requestCode, data, gsBean);
      }

   }

   public void onCreate(Context context, GSBean gsBean) {
      for(int i = 0; i < this.implementList.size(); ++i) {
         this.implementList.get(i).onCreate(context, gsBean);
      }

   }

   public void onDestroy(Context context, GSBean gsBean) {
      for(int i = 0; i < this.implementList.size(); ++i) {
         this.implementList.get(i).onDestroy(context, gsBean);
      }

   }

   public void onNewIntent(Context context, GSBean gsBean) {
      for(int i = 0; i < this.implementList.size(); ++i) {
         this.implementList.get(i).onNewIntent(context, gsBean);
      }

   }

   public void onPause(Context context, GSBean gsBean) {
      for(int i = 0; i < this.implementList.size(); ++i) {
         this.implementList.get(i).onPause(context, gsBean);
      }

   }

   public void onRestart(Context context, GSBean gsBean) {
      for(int i = 0; i < this.implementList.size(); ++i) {
         this.implementList.get(i).onRestart(context, gsBean);
      }

   }

   public void onResume(Context context, GSBean gsBean) {
      for(int i = 0; i < this.implementList.size(); ++i) {
         this.implementList.get(i).onResume(context, gsBean);
      }

   }

   public void onStart(Context context, GSBean gsBean) {
      for(int i = 0; i < this.implementList.size(); ++i) {
         this.implementList.get(i).onStart(context, gsBean);
      }

   }

   public void onStop(Context context, GSBean gsBean) {
      for(int i = 0; i < this.implementList.size(); ++i) {
         this.implementList.get(i).onStop(context, gsBean);
      }

   }

   public void pay(Context context, GSBean gsBean) {
      for(int i = 0; i < this.implementList.size(); ++i) {
         this.implementList.get(i).pay(context, gsBean);
      }

   }

   public void registAccount(Context context, GSBean gsBean) {
      for(int i = 0; i < this.implementList.size(); ++i) {
         this.implementList.get(i).registAccount(context, gsBean);
      }

   }

   public void sceneComplete(Context context, GSBean gsBean) {
      for(int i = 0; i < this.implementList.size(); ++i) {
         this.implementList.get(i).sceneComplete(context, gsBean);
      }

   }

   public void userDefinedEvent(Context context, GSBean gsBean) {
      for(int i = 0; i < this.implementList.size(); ++i) {
         this.implementList.get(i).userDefinedEvent(context, gsBean);
      }

   }

   public void sendGameEvent(Context context, UploadDataBean bean){
      for(int i = 0; i < this.implementList.size(); ++i) {
         this.implementList.get(i).sendGameEvent(context, bean);
      }
   }

   public void sendSdkInnerEvent(Context context, UploadDataBean bean){
      for(int i = 0; i < this.implementList.size(); ++i) {
         this.implementList.get(i).sendSdkInnerEvent(context, bean);
      }
   }

}
