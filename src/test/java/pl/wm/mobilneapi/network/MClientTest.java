/*
 * Integration tests that drive MClient and MConnection against a StubServer started once for the
 * class, whose URL reaches the app through the wm.server.url system property. Each test
 * re-initialises the data, user-database, preferences and connection singletons before making
 * calls. Each call then blocks in await, which pumps the main looper until a callback has stored
 * something in an AtomicReference. Every registration gets counter-based credentials, so tests
 * sharing one server never reuse an account. Each later call in a test acts as the user registered
 * last.
 */
package pl.wm.mobilneapi.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import pl.wm.database.comments;
import pl.wm.database.lists_elements;
import pl.wm.mobilneapi.DatabaseHelper;
import pl.wm.mobilneapi.UserDatabaseObjects;
import pl.wm.mobilneapi.data.MObjects;
import pl.wm.mobilneapi.data.user.UserPreferences;
import pl.wm.mobilneapi.network.callbacks.MAuthCallback;
import pl.wm.mobilneapi.network.callbacks.MBaseCallback;
import pl.wm.mobilneapi.network.callbacks.MCommentsCallback;
import pl.wm.mobilneapi.network.callbacks.MVersionCallback;
import pl.wm.mobilneapi.network.callbacks.MVotesCallback;
import pl.wm.mobilneapi.network.callbacks.wrapers.MAuth;
import pl.wm.mobilneapi.network.callbacks.wrapers.MComments;
import pl.wm.mobilneapi.network.callbacks.wrapers.MDbVersion;
import pl.wm.mobilneapi.network.callbacks.wrapers.MPoll;
import pl.wm.mobilneapi.network.callbacks.wrapers.MPollResults;
import pl.wm.mobilneapi.network.callbacks.wrapers.MVotes;
import pl.wm.mobilneapi.network.models.Poll;
import pl.wm.mobilneapi.network.models.PollResponse;
import pl.wm.mobilneapi.network.models.Question;
import pl.wm.mobilneapi.network.models.QuestionResponse;
import pl.wm.mobilneapi.network.models.QuestionResponseFill;
import pl.wm.mobilneapi.network.models.QuestionResponseMultiselect;
import pl.wm.mobilneapi.network.models.QuestionResponseSelect;
import stubserver.StubServer;

/** The screens' server calls against the replacement server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MClientTest {

    /**
     * Counts registrations across all tests of the class, giving each a distinct name, e-mail and
     * password. registerSignInAndComment reads it back to rebuild the password of the user it just
     * registered.
     */
    private static int users;

    @BeforeClass
    public static void startServer() throws Exception {
        // Set in @BeforeClass, so it is already in place when setUp runs the init calls for every
        // test.
        System.setProperty("wm.server.url", StubServer.start(0));
    }

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        // Repeated before every test because Robolectric gives each test a new application.
        MObjects.init(context);
        UserDatabaseObjects.init(context);
        UserPreferences.init(context);
        MConnection.init(context);
    }

    /** Idles the main looper, where the callbacks arrive, until the result is in. */
    private static <T> T await(AtomicReference<T> result) throws InterruptedException {
        // Gives up after 1000 rounds of 10 ms, about ten seconds, and then the assertion fails.
        // Each round runs the pending main-looper tasks, where the callbacks are delivered. A
        // callback that stores null counts as no answer.
        for (int i = 0; i < 1000 && result.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull("no answer from the server", result.get());
        return result.get();
    }

    private static MAuthCallback<MAuth> auth(final AtomicReference<Object> result) {
        return new MAuthCallback<MAuth>() {
            @Override
            protected void onMSuccess(MAuth mAuth) {
                // The base class's success handling runs before the result is stored. The sign-in
                // test checks UserPreferences right after await, so it relies on that handling
                // having finished.
                super.onMSuccess(mAuth);
                result.set(mAuth);
            }

            @Override
            public void onMError(String message) {
                // A failure stores the message String, while success stores the MAuth. Callers
                // tell the two apart by the type found in the reference.
                result.set(message);
            }
        };
    }

    private static MAuth register() throws InterruptedException {
        AtomicReference<Object> result = new AtomicReference<>();
        users++;
        MClient.get().registerInWMobi("User " + users, "user" + users + "@example.org", "secret " + users, auth(result));
        // If the server answered with an error, the stored value is a String and this cast throws
        // ClassCastException.
        return (MAuth) await(result);
    }

    @Test
    public void registerSignInAndComment() throws Exception {
        MAuth registered = register();
        String email = registered.user.email;
        // Signing out first lets the test check that a failed sign-in leaves no user stored.
        UserPreferences.getInstance().logout();

        AtomicReference<Object> wrong = new AtomicReference<>();
        MClient.get().signInWMobi(email, "not the password", auth(wrong));
        // The exact error text sent by the server is compared.
        assertEquals("Wrong e-mail or password", await(wrong));
        assertFalse(UserPreferences.getInstance().hasUser());

        AtomicReference<Object> right = new AtomicReference<>();
        MClient.get().signInWMobi(email, "secret " + users, auth(right));
        // users has not changed since this test's register call, so the rebuilt password matches.
        assertEquals(registered.user.id, ((MAuth) await(right)).user.id);
        assertEquals(registered.user.id, (long) UserPreferences.getInstance().getId());

        // As SOAddCommentActivity: a new comment has a negative temporary id.
        comments comment = new comments(UserDatabaseObjects.getLowestId() - 1, 75L, "object", 1L,
                UserPreferences.getInstance().getId(), new Date(), new Date(), "User", "Congress Hall", "Warm now", 9, 0);
        MComments body = new MComments();
        body.commentsList = Arrays.asList(comment);
        final AtomicReference<List<comments>> posted = new AtomicReference<>();
        // The pair "object" and 1 selects what the comment is attached to. The read-back below
        // uses the same pair.
        MClient.get().postComments("object", 1, body, new MCommentsCallback<MComments>() {
            @Override
            protected void onSortedListReceived(List<comments> sorted) {
                posted.set(sorted);
            }
        });
        // Waiting for the post to finish ensures the read that follows sees the new comment.
        await(posted);

        final AtomicReference<List<comments>> read = new AtomicReference<>();
        MClient.get().getComments("object", 1, new MCommentsCallback<MComments>() {
            @Override
            protected void onSortedListReceived(List<comments> sorted) {
                read.set(sorted);
            }
        });
        comments mine = null;
        // The list holds every comment on object 1, so this user's comment is found by its user
        // id.
        for (comments c : await(read)) {
            if (c.getAppuser_id() == registered.user.id) {
                mine = c;
            }
        }
        // The stored copy must carry a positive server id in place of the negative temporary id.
        // That same id must load the comment from the local comments table.
        assertEquals("Warm now", mine.getText());
        assertEquals(5, (int) mine.getScore());
        assertTrue(mine.getId() > 0);
        assertEquals("Warm now", MObjects.getDaoSession().getCommentsDao().load(mine.getId()).getText());
    }

    @Test
    public void secondVoteOnAListIsRefused() throws Exception {
        // A new user is registered, so no earlier vote by this user exists.
        register();
        long user = UserPreferences.getInstance().getId();
        // Elements 41 and 42 are expected to belong to one list, since the vote on the second must
        // be refused.
        lists_elements first = MObjects.getDaoSession().getLists_elementsDao().load(41L);
        lists_elements second = MObjects.getDaoSession().getLists_elementsDao().load(42L);
        assertFalse(UserDatabaseObjects.hasUserVoted(user, first));

        final AtomicReference<String> outcome = new AtomicReference<>();
        MConnection.get().postVote(first, votes(outcome));
        assertEquals("voted", await(outcome));
        assertTrue(UserDatabaseObjects.hasUserVotedForThis(user, first));

        // Clearing the reference makes await wait for the second answer instead of returning the
        // first one at once.
        outcome.set(null);
        MConnection.get().postVote(second, votes(outcome));
        assertEquals("already", await(outcome));
        // A refused vote must leave no local record of a vote for that element.
        assertFalse(UserDatabaseObjects.hasUserVotedForThis(user, second));
    }

    /**
     * Reduces the three outcomes to one string: voted, the server's error text, or already.
     * onVotedAlready is a separate path from onMError.
     */
    private static MVotesCallback<MVotes> votes(final AtomicReference<String> outcome) {
        return new MVotesCallback<MVotes>() {
            @Override
            protected void onMSuccess(MVotes mVotes) {
                super.onMSuccess(mVotes);
                outcome.set("voted");
            }

            @Override
            public void onMError(String error) {
                outcome.set(error);
            }

            @Override
            protected void onVotedAlready() {
                outcome.set("already");
            }
        };
    }

    @Test
    public void pollAnswersGiveResults() throws Exception {
        register();
        final AtomicReference<MPoll> poll = new AtomicReference<>();
        MConnection.get().getPoll(1, new MBaseCallback<MPoll>() {
            @Override
            protected void onMSuccess(MPoll mPoll) {
                poll.set(mPoll);
            }

            @Override
            public void onMError(String message) {
            }
        });
        // Poll 1 is expected to be open at the current time.
        assertEquals(Poll.STATUS_OPEN, await(poll).poll.getPollStatus(new Date()));

        // As SurveyQuestionsSubFragment: the first choice of each choice question, text for the rest.
        ArrayList<QuestionResponse> answers = new ArrayList<>();
        for (Question q : poll.get().questions) {
            // Type 1 answers with a single choice and type 2 with a one-item multiple choice. Any
            // other type gets free text.
            if (q.getType() == 1) {
                answers.add(new QuestionResponseSelect(q.getId(), q.getAnswers().get(0).getId()));
            } else if (q.getType() == 2) {
                answers.add(new QuestionResponseMultiselect(q.getId(), Arrays.asList(q.getAnswers().get(0).getId())));
            } else {
                answers.add(new QuestionResponseFill(q.getId(), "More coffee"));
            }
        }
        final AtomicReference<MPollResults> results = new AtomicReference<>();
        // The start and end times of filling in are sent as yyyy-MM-dd HH:mm:ss strings.
        MClient.get().sendPoll(new PollResponse(1, "2030-05-20 10:00:00", "2030-05-20 10:02:00", answers),
                new MBaseCallback<MPollResults>() {
                    @Override
                    public void onMSuccess(MPollResults mPoll) {
                        results.set(mPoll);
                    }

                    @Override
                    public void onMError(String message) {
                    }
                });
        Question first = await(results).results.get(0);
        // Only this submission has been counted, and it chose the first answer. So the first
        // answer shows 100 percent and the second 0, within 0.01.
        assertEquals(100.0, first.getAnswers().get(0).getPercent(), 0.01);
        assertEquals(0.0, first.getAnswers().get(1).getPercent(), 0.01);

        // Cleared so await waits for the refetch. The refetched poll must carry the same results,
        // matched by question text.
        poll.set(null);
        MConnection.get().getPoll(1, new MBaseCallback<MPoll>() {
            @Override
            protected void onMSuccess(MPoll mPoll) {
                poll.set(mPoll);
            }

            @Override
            public void onMError(String message) {
            }
        });
        assertEquals(first.getQuestion(), await(poll).results.get(0).getQuestion());
    }

    @Test
    public void contentVersionIsCheckedAndDownloaded() throws Exception {
        final AtomicReference<MDbVersion> version = new AtomicReference<>();
        final AtomicReference<Boolean> update = new AtomicReference<>();
        MClient.get().checkDatabaseVersion(new MVersionCallback<MDbVersion>() {
            @Override
            protected void isUpdate(boolean isUpdate, MDbVersion v) {
                update.set(isUpdate);
                version.set(v);
            }

            @Override
            public void onMError(String error) {
            }
        });
        // The server serves the content the app ships: the same version, so no update.
        assertFalse(await(update));
        // The version the server reports must equal the one in the app's own configuration.
        assertEquals(MClient.get().getConfiguration().getDatabaseVersion(), version.get().version);

        final AtomicReference<String> done = new AtomicReference<>();
        final List<Integer> progress = new ArrayList<>();
        // The download manager is built from the version just fetched. setListener returns the
        // manager, so start can be chained onto it.
        MClient.get().getDownloadManager(version.get()).setListener(new MDownloadManager.MDownloadListener() {
            @Override
            public void onComplete() {
                done.set("complete");
            }

            @Override
            public void onProgress(int percent) {
                progress.add(percent);
            }

            @Override
            public void onFailed(String message) {
                done.set(message);
            }
        }).start();
        assertEquals("complete", await(done));
        // The last progress report must be 100 percent.
        assertEquals(100, (int) progress.get(progress.size() - 1));
        String name = MClient.get().getConfiguration().getDatabaseName();
        // The database file is placed at getDbPath, followed by the configured name and .sqlite.
        assertTrue(new File(DatabaseHelper.getDbPath(RuntimeEnvironment.getApplication()) + name + ".sqlite").exists());
        // After the download, the app record must hold the downloaded version.
        assertEquals(version.get().version, (int) MObjects.getApp().getDb_version());
    }
}
