/*
 * Runs an online leaderboard screen as a state machine over asynchronous API requests, and keeps
 * the local pending best scores per mode in persistent storage. refreshRequest picks the next step
 * (open a session, ask for a name, upload a pending score, or fetch a score table) and sets state.
 * update polls the running request each frame and, on success, either builds the score stage or
 * calls refreshRequest again. A failure drops to the offline stage or shows a status message and
 * returns to state 0.
 */
package game;

import api.ApiClient;
import api.ApiRequest;
import api.Profile;
import api.Score;
import mojo.AppHost;
import mojo.Buffer;
import mojo.DialogResult;
import mojo.FontRegistry;
import mojo.NumberText;
import mojo.Rect;
import mojo.TextBuffer;
import mojo.TextDrawer;
import mojo.TextFont;
import mojo.Transform2D;
import mojo.ui.LayoutParams;
import mojo.ui.ListLayout;
import mojo.ui.Panel;
import mojo.ui.Separator;
import mojo.ui.TextLabel;
import mojo.ui.Widget;
import mojo.util.DataBuffer;
import mojo.util.Resources;

public final class LeaderboardScreen extends Screen {
    public static LeaderboardScreen instance;
    /**
     * Per mode, the last score uploaded successfully; recordScore keeps a new score as pending
     * only when it beats this one.
     */
    private static int lastScores[] = new int[3];
    /**
     * Per mode, a best score waiting to be uploaded; 0 means nothing is pending, which makes
     * refreshRequest fetch the table instead.
     */
    private static int bestScores[] = new int[3];
    /**
     * Twenty bytes covers the saved layout: one version int plus three score ints is 16 bytes.
     */
    private static DataBuffer scoreBuffer = new DataBuffer(20);
    private Panel onlineStage;
    private Panel offlineStage;
    private Profile profile;
    private Score scores[];
    private Profile draftProfile;
    private DialogResult dialog;
    private String statusMessage;
    private boolean spinning;
    private TextDrawer statusDrawer;
    InputAdapter backScreen;
    private ApiRequest request;
    private ApiClient client;
    private int mode;
    private int period;
    private LayoutParams titleLayout;
    private LayoutParams rowLayout;
    private LayoutParams columnLayout;
    /**
     * 0 idle, 1 opening a session, 2 uploading a score, 3 fetching scores, 4 updating the profile,
     * 5 waiting on the name dialog; update dispatches on it.
     */
    private int state;

    public LeaderboardScreen() {
        draftProfile = new Profile();
        instance = this;
        client = new ApiClient("radiant");
        mode = 0;
        period = 2;
    }

    /**
     * Builds a label through addLabel and makes it a focusable button whose id reaches onEvent
     * through this screen's listener.
     */
    private TextLabel addButton(Panel parent, int actionId, String label, TextFont font, int color, LayoutParams layout) {
        TextLabel item = addLabel(parent, label, font, color, layout);
        item.setAlign(48);
        item.setId(actionId);
        item.setFocusable(true);
        item.addListener(this);
        return item;
    }

    private static TextLabel addLabel(Panel parent, String label, TextFont font, int color, LayoutParams layout) {
        TextLabel item = new TextLabel();
        item.setLayoutParams(layout);
        item.setText(label, font);
        item.setColor(color);
        parent.add(item);
        return item;
    }

    /**
     * The drawer is created on the first non-null message. A null message leaves the drawer's old
     * text in place, but draw skips it because statusMessage is null.
     */
    private void setStatus(String message, boolean animate) {
        statusMessage = message;
        spinning = animate;
        if (statusMessage != null) {
            if (statusDrawer == null) {
                statusDrawer = FontRegistry.getFont(6).createRenderable();
            }

            statusDrawer.drawText(statusMessage, 0);
        }
    }

    /**
     * Selecting the mode that is already active does nothing, so no sound plays and no request
     * restarts.
     */
    private void setMode(int i) {
        if (mode != i) {
            mode = i;
            GameUtil.playDefaultSound();
            refreshRequest();
        }
    }

    private void setPeriod(int i) {
        if (period != i) {
            period = i;
            GameUtil.playDefaultSound();
            refreshRequest();
        }
    }

    /**
     * Writes a zero version int followed by the three pending best scores and saves them in slot
     * 2, the same slot loadScores reads.
     */
    public static void sendScores() {
        DataBuffer buffer = scoreBuffer;
        buffer.seek(0);
        buffer.writeInt(0);
        buffer.writeInts(bestScores, 0, 3);
        AppHost.saveBytes(2, buffer.toByteArray());
    }

    public static void loadScores() {
        byte[] data = AppHost.loadBytes(2);
        // Without saved data, bestScores keeps its current values.
        if (data != null) {
            DataBuffer buffer = new DataBuffer();
            buffer.setData(data, 0, data.length);
            // format version, not used
            buffer.readInt();
            buffer.readInts(bestScores, 0, 3);
        }

    }

    /**
     * The checks run in order: a session must exist before the profile is inspected, and a profile
     * without deviceModel sends the user to the name dialog before any score traffic. Each branch
     * starts exactly one request or dialog and records the matching state.
     */
    private void refreshRequest() {
        if (!client.hasSession()) {
            request = client.openSession();
            request.execute();
            state = 1;
            setStatus(AppHost.resolveString("Connecting"), true);
        } else if (profile.deviceModel == null) {
            // The current status text is passed as the dialog's message, so the last status shown
            // carries into the dialog.
            dialog = AppHost.showInputDialog(AppHost.resolveString("Edit Name"), statusMessage, profile.name, 0, 20);
            state = 5;
            setStatus(null, false);
        } else {
            int localScore = bestScores[mode];
            // A pending score is uploaded first; after it succeeds, update clears it and calls
            // this method again, which then takes the fetch branch.
            if (localScore > 0) {
                request = client.sendScore(mode, localScore);
                request.execute();
                state = 2;
                setStatus(AppHost.resolveString("Connecting"), true);
            } else {
                request = client.getScores(period, mode, 10);
                request.execute();
                state = 3;
                setStatus(AppHost.resolveString("Connecting"), true);
            }
        }
    }

    /**
     * Returns true only once the request has finished successfully; while it runs, it returns
     * false and changes nothing. On failure it resets state to 0 and either switches from the
     * online stage to the offline stage with no message, or shows a server or connection message
     * depending on whether the status is 3.
     */
    private boolean pollResponse() {
        if (!request.isRunning()) {
            if (request.isSuccess()) {
                return true;
            }

            String lastMessage;
            if (stage == onlineStage) {
                setStage(offlineStage);
                lastMessage = null;
            } else if (request.getStatus() == 3) {
                lastMessage = AppHost.resolveString("Server error");
            } else {
                lastMessage = AppHost.resolveString("Connection failed");
            }

            setStatus(lastMessage, false);
            state = 0;
        }

        return false;
    }

    @Override
    public final void onEvent(int keyCode, Object source, Object data) {
        // Button ids are acted on only when no request is in flight, so a new request cannot
        // replace the one update is polling.
        if (request == null || !request.isRunning()) {
            switch (((Widget) source).getId()) {
                case 1:
                    GameUtil.playDefaultSound();
                    GameApp.instance.showScreen(backScreen);
                    break;
                case 2:
                    // The Profile action opens the dialog with no message; update case 5 handles
                    // the result.
                    dialog = AppHost.showInputDialog(AppHost.resolveString("Edit Name"), null, profile.name, 0, 20);
                    state = 5;
                    break;
                case 3:
                    setPeriod(1);
                    break;
                case 4:
                    setPeriod(2);
                    break;
                case 5:
                    setPeriod(3);
                    break;
                case 6:
                    setMode(0);
                    break;
                case 7:
                    // The hardcore button selects mode 2, so these buttons never touch index 1 of
                    // the score arrays.
                    setMode(2);
                    break;
                default:
                    break;
            }
        }

    }

    @Override
    protected final void addItems(Panel stage) {
        TextFont font;
        Separator separator;
        stage.setLayout(new ListLayout(2, 2));
        // Until a table arrives, scores is null and the stage shows only the failure text.
        if (scores == null) {
            font = FontRegistry.getFont(7);
            addLabel(stage, AppHost.resolveString("Connection failed"), font, -1, titleLayout);
        } else {
            font = FontRegistry.getFont(7);
            Panel sections = new Panel();
            ListLayout spacer = new ListLayout(10, 1);
            Panel modes = new Panel();
            modes.setLayout(spacer);
            modes.setLayoutParams(LayoutParams.of(1, 5));
            // The active mode and period get one colour and the others another, so the stage must
            // be rebuilt after a change; update case 3 does this when the new table arrives.
            addButton(modes, 6, AppHost.resolveString("NORMAL"), font, mode == 0 ? -1 : -4473925, LayoutParams.DEFAULT);
            addButton(modes, 7, AppHost.resolveString("HARDCORE"), font, mode == 2 ? -1 : -4473925, LayoutParams.DEFAULT);
            sections.add((Widget) modes);
            Panel periods = new Panel();
            periods.setLayout(spacer);
            periods.setLayoutParams(LayoutParams.of(2, 5));
            addButton(periods, 3, AppHost.resolveString("DAILY"), font, period == 1 ? -1 : -4473925, LayoutParams.DEFAULT);
            addButton(periods, 4, AppHost.resolveString("WEEKLY"), font, period == 2 ? -1 : -4473925, LayoutParams.DEFAULT);
            addButton(periods, 5, AppHost.resolveString("ALL TIME"), font, period == 3 ? -1 : -4473925, LayoutParams.DEFAULT);
            sections.add((Widget) periods);
            LayoutParams layout = new LayoutParams();
            layout.alignY = 5;
            layout.alignX = 5;
            layout.minWidth = 0;
            layout.minHeight = font.getHeight() + 14;
            sections.setLayoutParams(layout);
            stage.add((Widget) sections);
            for (int i = 0; i < scores.length; i++) {
                int stroke;
                Score score = scores[i];
                // Rows whose user name matches the profile name get a distinct stroke colour.
                if (score.user.equals(profile.name)) {
                    stroke = -16711936;
                } else {
                    stroke = -1;
                }

                font = FontRegistry.getFont(5);
                ListLayout spacer4 = new ListLayout(4, 1);
                layout = new LayoutParams();
                layout.alignY = 5;
                layout.alignX = 5;
                layout.setWidth(100, 1);
                layout.setHeight(18, 0);
                ListLayout spacer6 = new ListLayout(6, 1);
                LayoutParams layout2 = new LayoutParams();
                layout2.setWidth(8, 2);
                layout2.alignX = 5;
                LayoutParams layout3 = new LayoutParams();
                layout3.alignX = 1;
                LayoutParams layout4 = new LayoutParams();
                layout4.setWidth(1, 2);
                layout4.alignX = 0;
                Panel row = new Panel();
                row.setLayout(spacer4);
                row.setLayoutParams(layout);
                // The rank is shown one-based by adding one.
                addLabel(row, String.valueOf(score.rank + 1), font, stroke, layout4);
                Panel inner = new Panel();
                inner.setLayout(spacer6);
                inner.setLayoutParams(layout2);
                addLabel(inner, score.user, font, stroke, layout3);
                // The age is in seconds and is split into days, hours and minutes, and minutes
                // appear only when hours are zero. Example: 90061 gives day 1, hr 1, min 1 and
                // reads "1d 1h ago"; 86520 gives day 1, hr 0, min 2 and reads "1d 2m ago".
                int age = score.age;
                int min = age / 60 % 60;
                int hr = age / 3600 % 24;
                int day = age / 86400;
                TextBuffer ageText = new TextBuffer();
                if (day > 0) {
                    NumberText.appendInt(ageText, day);
                    ageText.append("d ");
                }

                if (hr > 0) {
                    NumberText.appendInt(ageText, hr);
                    ageText.append("h ");
                } else {
                    NumberText.appendInt(ageText, min);
                    ageText.append("m ");
                }

                ageText.append("ago");
                addLabel(inner, ageText.toString(), font, -3159102, layout3);
                row.add((Widget) inner);
                addLabel(row, String.valueOf(score.value), font, stroke, layout4);
                stage.add((Widget) row);
                separator = new Separator();
                separator.setColor(-2139062144);
                stage.add(separator);
            }

        }
    }

    @Override
    protected final void decorate(Panel target, Panel panel) {
        Widget back = addMenu(panel);
        back.setId(1);
        back.addListener(this);
        // Only a target panel whose id is 0 gets the Profile action; any other panel shows just
        // the back menu.
        if (target.getId() == 0) {
            Widget action = addAction(panel, AppHost.resolveString("Profile"), null);
            action.setId(2);
            action.addListener(this);
        }

    }

    @Override
    public final void update() {
        super.update();
        switch (state) {
            case 1:
                if (pollResponse()) {
                    // The profile arrives with the session, and refreshRequest then continues the
                    // chain with it.
                    profile = (Profile) request.getResult();
                    refreshRequest();
                }
                break;

            case 2:
                if (pollResponse()) {
                    // On success the uploaded score becomes the mode's last score and the pending
                    // value is cleared, so the next refreshRequest fetches the table.
                    int localScore = bestScores[mode];
                    lastScores[mode] = localScore;
                    bestScores[mode] = 0;
                    refreshRequest();
                }
                break;

            case 3:
                if (pollResponse()) {
                    scores = (Score[]) request.getResult();
                    // A new stage is built from the fetched scores, so the rows and button colours
                    // reflect the current mode and period.
                    Panel stage = createStage(0);
                    setStage(stage);
                    state = 0;
                    setStatus(null, false);
                }

                break;

            case 4:
                if (pollResponse()) {
                    profile.copyFrom(draftProfile);
                    refreshRequest();
                } else if (!request.isRunning() && request.getStatus() == 2) {
                    dialog = AppHost.showInputDialog(AppHost.resolveString("Edit Name"), AppHost.resolveString("Username has already been taken"), draftProfile.name, 0, 20);
                    state = 5;
                    setStatus(null, false);
                }
                break;

            case 5:
                boolean abort;
                // Nothing happens until the dialog closes. A cancelled, empty or unchanged name
                // aborts the rename, but on the online stage the profile is still sent, which
                // fills in a missing device model, OS version and language so refreshRequest can
                // pass its deviceModel check.
                if (!dialog.isOpen()) {
                    abort = dialog.isCancelled();
                    String newName = dialog.getText();
                    abort |= newName == null || newName.trim().length() == 0;
                    abort |= profile.name.equals(newName);
                    if (stage == onlineStage || !abort) {
                        draftProfile.copyFrom(profile);
                        if (!abort) {
                            draftProfile.name = newName;
                        }

                        if (draftProfile.deviceModel == null) {
                            draftProfile.deviceModel = AppHost.getDeviceModel();
                        }

                        if (draftProfile.osVersion == null) {
                            draftProfile.osVersion = AppHost.getOsVersion();
                        }

                        if (draftProfile.language == null) {
                            draftProfile.language = AppHost.getLanguage();
                        }

                        request = client.updateProfile(draftProfile);
                        request.execute();
                        state = 4;
                        setStatus(AppHost.resolveString("Connecting"), true);
                    } else {
                        state = 0;
                        setStatus(null, false);
                    }
                }
                break;

            default:
                break;
        }

    }

    private static Transform2D tmpBuffer = new Transform2D();

    @Override
    public final void draw() {
        super.draw();
        if (spinning) {
            Buffer image = Resources.getImage(14);
            // The spinner advances one step every three frames and wraps after 12 steps.
            int angle = frames / 3 % 12;
            Transform2D matrix = tmpBuffer;
            matrix.setIdentity();
            // 30-degree steps; 205887 is pi in 16.16 fixed point
            matrix.setRotation(angle * 205887 / 6);
            image.draw(12, 12, 48, matrix);
        }

        if (statusMessage != null) {
            // The status text is placed just right of the spinner, which is drawn at 12, 12.
            statusDrawer.setPosition(24, 12, 33);
        }

    }

    @Override
    public final void hideNotify() {
        super.hideNotify();
        // Raises the shared pause flag while this screen is hidden; showNotify lowers it again.
        InputAdapter.paused = true;
    }

    @Override
    public final void showNotify() {
        super.showNotify();
        InputAdapter.paused = false;
        // Without a network, the offline stage shows and no request starts. Otherwise the online
        // stage shows and the request chain restarts from refreshRequest.
        if (!AppHost.isNetworkConnected()) {
            setStage(offlineStage);
            state = 0;
        } else {
            setStage(onlineStage);
            refreshRequest();
        }

    }

    /**
     * The game mode becomes the screen's current mode. The score is kept as pending only if it
     * beats both the last uploaded score and any score already pending.
     */
    public final void recordScore(int gameMode, int score) {
        mode = gameMode;
        if (score > lastScores[gameMode]) {
            bestScores[gameMode] = Math.max(bestScores[gameMode], score);
        }

    }

    @Override
    protected final void initSettings() {
        rowLayout = new LayoutParams();
        rowLayout.alignX = 1;
        rowLayout.paddingX = 3;
        columnLayout = new LayoutParams();
        columnLayout.alignX = 2;
        columnLayout.paddingX = 3;
        titleLayout = new LayoutParams();
        titleLayout.alignY = 5;
        titleLayout.alignX = 5;
        titleLayout.paddingX = 5;
        titleLayout.paddingY = 5;
        // onlineStage starts as an empty panel; pollResponse compares the current stage with it to
        // decide whether a failure drops to offlineStage, which is built once here.
        onlineStage = new Panel();
        offlineStage = createStage(1);
    }

    @Override
    protected final Rect layoutRect() {
        Rect rect = new Rect();
        // Example: a Screen.width of 640 gives a width of 480 and an x of 80; the rect starts 10
        // from the top, has height Screen.height - 50 and leaves 40 below.
        int width = Screen.width * 75 / 100;
        rect.set((Screen.width - width) / 2, 10, width, Screen.height - 40 - 10);
        return rect;
    }
}
