/*
 * Static helpers that read and write chat data in Firebase. Conversations are stored under
 * "Conversation/<user id>" and lists of unread authors under "Notifications/<user id>", and the
 * no-id overloads use the signed-in user's id from UserPreferences. Getters either read once or
 * stay attached as listeners. When a child is missing or fails to parse, the caller gets an empty
 * list. connectStart signs in to Firebase with the user's custom token and connects one shared
 * Google API client.
 */
package pl.wm.coreguide.modules.friendlychat;

import android.content.Context;
import android.support.annotation.NonNull;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import pl.wm.mobilneapi.data.user.UserPreferences;

public class CheckMessage implements GoogleApiClient.OnConnectionFailedListener{

    /**
     * Orders entries by lastText.date in descending text order, ignoring case, since o2 is
     * compared with o1. It needs lastText and its date set on every entry.
     */
    public static Comparator<BodyConversation> COMPARATOR = new Comparator<BodyConversation>() {
        @Override
        public int compare(BodyConversation o1, BodyConversation o2) {
            return o2.getLastText().date.compareToIgnoreCase(o1.getLastText().date);
        }
    };

    /**
     * Built from the application context, so the shared client does not hold an activity.
     */
    private static GoogleApiClient gogleApiClient;

    /**
     * The Firebase sign-in runs only when a user is stored, and it is asynchronous; its result is
     * not awaited here.
     */
    public static void connectStart(Context context) {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        if(UserPreferences.getInstance().hasUser()) {
            auth.signInWithCustomToken(UserPreferences.getInstance().getToken());
        }
        // One client is kept for the app, so repeated calls don't connect new ones.
        if(gogleApiClient == null) {
            gogleApiClient = getGoogleApiClient(context.getApplicationContext());
        }

        // Connects only when needed, so calling this again is harmless.
        if(!gogleApiClient.isConnected()) {
            gogleApiClient.connect();
        }
    }

    /*
     * Methods to Conversation
     */
    public static void setConversation(String idTo, Conversation conversation) {
        // setValue replaces the whole node at Conversation/idTo with this object.
        getFirebaseDatabaseReference().child(Conversation.CHANNEL).child(idTo).setValue(conversation);
    }

    /**
     * Get Actual Conversation
     * @param conversationInterface
     */
    public static void getConversation(ConversationInterface conversationInterface) {
        // Reads the signed-in user's own conversations.
        getConversation(getId(), conversationInterface);
    }

    /**
     * Methods to Get Conversation
     * @param conversationInterface
     * @param id
     */
    public static void getConversation(String id, ConversationInterface conversationInterface) {
        // Reads the whole Conversation node once, then takes the child for id, so the callback
        // fires once.
        getFirebaseDatabaseReference().child(Conversation.CHANNEL).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                List<BodyConversation> list;
                try{
                    // A missing child gives null, and the following getAuthors call throws. The
                    // catch turns this into an empty list, which is still sorted and passed on.
                    Conversation conversation = dataSnapshot.child(id).getValue(Conversation.class);
                    list = conversation.getAuthors();
                } catch (Exception e) {
                    list = new ArrayList<>();
                }
                if(list !=null) {
                    Collections.sort(list, COMPARATOR);
                    conversationInterface.conversationDownloader(list);
                }
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /*
     * Methods to Notification
     */
    public static void setNotification(Notification notification) {
        // Writes the notification under the signed-in user's id.
        setNotification(getId(), notification);
    }

    public static void setNotification(String idTo, Notification notification) {
        // Replaces the author list stored for idTo.
        getFirebaseDatabaseReference().child("Notifications").child(idTo).setValue(notification);
    }

    public static void getNotification(MessagesInterface messages) {
        getNotification(getId(), messages);
    }

    /**
     * Same read as in ChatService, but one-shot, and an empty list is passed on instead of being
     * ignored.
     */
    public static void getNotification(String idTo, MessagesInterface messages) {
        getFirebaseDatabaseReference().child("Notifications").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                List<String> list;
                try{
                    Notification nt = dataSnapshot.child(idTo).getValue(Notification.class);
                    list = nt.getAuthors();
                } catch (Exception e) {
                    list = new ArrayList<>();
                }
                if(list !=null) {
                    messages.downloadNewMessages(list);
                }
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    public static ValueEventListener getNotifications(MessagesInterface messages) {
        return getNotifications(getId(), messages);
    }

    /**
     * Returns the listener so the caller can later stop it.
     */
    public static ValueEventListener getNotifications(String idTo, MessagesInterface messages) {
        // Unlike getNotification, this listener stays attached and calls back on every change to
        // the node, until the returned listener is passed to removeNotifications.
        return getFirebaseDatabaseReference().child("Notifications").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                List<String> list;
                try{
                    Notification nt = dataSnapshot.child(idTo).getValue(Notification.class);
                    list = nt.getAuthors();
                } catch (Exception e) {
                    list = new ArrayList<>();
                }
                if(list !=null) {
                    messages.downloadNewMessages(list);
                }
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /**
     * Only the listener object returned by getNotifications detaches it; a new listener matches
     * nothing.
     */
    public static void removeNotifications(ValueEventListener listener) {
        getFirebaseDatabaseReference().child("Notifications").removeEventListener(listener);
    }


    /* Others method */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    private static DatabaseReference getFirebaseDatabaseReference() {
        return FirebaseDatabase.getInstance().getReference();
    }


    private static String getId() {
        // The Firebase keys for a user are the decimal string of the numeric id.
        return Long.toString(UserPreferences.getInstance().getId());
    }

    /**
     * Builds an unconnected client with the Google sign-in API; connectStart connects it.
     */
    private static GoogleApiClient getGoogleApiClient(Context context) {
        return new GoogleApiClient.Builder(context)
                .addApi(Auth.GOOGLE_SIGN_IN_API)
                .build();
    }
}
