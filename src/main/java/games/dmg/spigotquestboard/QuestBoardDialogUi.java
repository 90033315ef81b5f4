/*
 * Builds the quest-board dialogs a player sees and routes their button clicks to the quest
 * gateways. The specification method reads one clock instant and gathers the active quests, the
 * pending-claims text and the fixed screens into a QuestBoardDialogSpec. The render methods turn
 * that spec into Paper Dialog objects, and the dashboard lists the browse, create and claims
 * screens as nested dialogs. Each button runs a one-shot callback for the responding Player. That
 * callback either calls a submit method or rebuilds the spec, so a Back button shows current data.
 * The completion, cancellation and claim gateways may be null, and then their buttons are left
 * out.
 */
package games.dmg.spigotquestboard;

import io.papermc.paper.dialog.Dialog;
import io.papermc.paper.registry.RegistryKey;
import io.papermc.paper.registry.data.dialog.ActionButton;
import io.papermc.paper.registry.data.dialog.DialogBase;
import io.papermc.paper.registry.data.dialog.action.DialogAction;
import io.papermc.paper.registry.data.dialog.body.DialogBody;
import io.papermc.paper.registry.data.dialog.input.DialogInput;
import io.papermc.paper.registry.data.dialog.type.DialogType;
import io.papermc.paper.registry.set.RegistrySet;

import java.io.IOException;
import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickCallback;

import org.bukkit.entity.Player;

final class QuestBoardDialogUi implements QuestBoardUi {

    /**
     * Used both as the spec's width and as the width of every plain-message body.
     */
    private static final int DIALOG_WIDTH = 420;

    /** Callback registrations are one-shot and expire after ten minutes. */
    private static final ClickCallback.Options CALLBACK_OPTIONS = ClickCallback.Options.builder()
            .uses(1)
            .lifetime(Duration.ofMinutes(10))
            .build();

    private final QuestCreationGateway creator;
    private final QuestBrowser browser;
    private final QuestCompletionGateway completer;
    private final QuestCancellationGateway canceller;
    private final QuestClaimGateway claimant;
    /**
     * Every instant passed to the browser and the gateways is read from this clock.
     */
    private final Clock clock;

    /**
     * The shorter constructors pass null for any gateway they don't take. A board built from only
     * a creator and a browser therefore offers browsing and creation only.
     */
    QuestBoardDialogUi(QuestCreationGateway creator, QuestBrowser browser, Clock clock) {
        this(creator, browser, null, null, null, clock);
    }

    QuestBoardDialogUi(
            QuestCreationGateway creator,
            QuestBrowser browser,
            QuestCompletionGateway completer,
            Clock clock
    ) {
        this(creator, browser, completer, null, null, clock);
    }

    QuestBoardDialogUi(
            QuestCreationGateway creator,
            QuestBrowser browser,
            QuestCompletionGateway completer,
            QuestCancellationGateway canceller,
            Clock clock
    ) {
        this(creator, browser, completer, canceller, null, clock);
    }

    QuestBoardDialogUi(
            QuestCreationGateway creator,
            QuestBrowser browser,
            QuestCompletionGateway completer,
            QuestCancellationGateway canceller,
            QuestClaimGateway claimant,
            Clock clock
    ) {
        this.creator = Objects.requireNonNull(creator, "creator");
        this.browser = Objects.requireNonNull(browser, "browser");
        // These three are stored without a null check, and every place that uses them checks for
        // null first.
        this.completer = completer;
        this.canceller = canceller;
        this.claimant = claimant;
        this.clock = Objects.requireNonNull(clock, "clock");
    }

    @Override
    public void open(Player player) {
        Objects.requireNonNull(player, "player");
        // A new spec is built on each call, so the dialog tree is a snapshot of quests and claims
        // at the moment it opens.
        player.showDialog(renderDashboard(specification(player), player));
    }

    QuestBoardDialogSpec specification(Player player) {
        Objects.requireNonNull(player, "player");
        // One instant is read here so that choosing the active quests and formatting each quest's
        // remaining time use the same moment.
        Instant now = clock.instant();
        List<QuestBoardDialogSpec.QuestEntry> entries = browser.activeQuests(now).stream()
                .map(quest -> questEntry(quest, player, now))
                .toList();
        // The rendered dashboard does not read these actions. It shows the browse, create and
        // claims dialogs as its list buttons, so the routes here exist only as spec data.
        List<QuestBoardDialogSpec.Action> dashboardActions = List.of(
                action("Browse quests", QuestBoardDialogSpec.Route.OPEN_BROWSE),
                action("Create quest", QuestBoardDialogSpec.Route.OPEN_CREATE),
                action("Pending claims", QuestBoardDialogSpec.Route.OPEN_CLAIMS)
        );
        QuestBoardDialogSpec.Screen dashboard = new QuestBoardDialogSpec.Screen(
                "Quest Board",
                "Quest Board",
                "Choose what you want to do.",
                dashboardActions,
                List.of(),
                false
        );
        QuestBoardDialogSpec.Screen browse = new QuestBoardDialogSpec.Screen(
                "Browse Quests",
                "Browse quests",
                entries.isEmpty() ? "No active quests." : "Select a quest to view its request, reward, issuer, and time remaining.",
                List.of(),
                List.of(),
                true
        );
        // The input keys must match the keys that the create button's callback reads from the
        // response. The material field starts empty with a maximum length of 64. The quantity
        // field starts at "64" with a maximum length of 10.
        QuestBoardDialogSpec.Screen create = new QuestBoardDialogSpec.Screen(
                "Create Quest",
                "Create quest",
                "Hold the reward in your main hand. The entire exact stack, including all item metadata, "
                        + "is escrowed only if the quest saves successfully.",
                List.of(action("Create quest", QuestBoardDialogSpec.Route.SUBMIT_CREATE)),
                List.of(
                        new QuestBoardDialogSpec.Input("requested_material", "Requested block", "", 64),
                        new QuestBoardDialogSpec.Input("requested_quantity", "Quantity", "64", 10)
                ),
                true
        );
        QuestBoardDialogSpec.Screen claims = new QuestBoardDialogSpec.Screen(
                "Pending Claims",
                "Pending claims",
                claimListingText(player),
                claimant == null
                        ? List.of()
                        : List.of(action("Collect pending claims", QuestBoardDialogSpec.Route.COLLECT)),
                List.of(),
                true
        );
        return new QuestBoardDialogSpec(DIALOG_WIDTH, dashboard, browse, create, claims, entries);
    }

    /**
     * Complete is offered on every quest when a completer exists. Cancel is offered only when the
     * viewing player's UUID equals the quest's issuer. The quest id is carried as a string and
     * parsed again by the gateway. For example, 64 of STONE gets the title "64 × STONE".
     */
    private QuestBoardDialogSpec.QuestEntry questEntry(Quest quest, Player player, Instant now) {
        List<QuestBoardDialogSpec.Action> actions = new ArrayList<>();
        if (completer != null) {
            actions.add(new QuestBoardDialogSpec.Action(
                    "Complete quest", QuestBoardDialogSpec.Route.COMPLETE, quest.id().toString()));
        }
        if (canceller != null && quest.issuerId().equals(player.getUniqueId())) {
            actions.add(new QuestBoardDialogSpec.Action(
                    "Cancel quest", QuestBoardDialogSpec.Route.CANCEL, quest.id().toString()));
        }
        return new QuestBoardDialogSpec.QuestEntry(
                quest.requestedAmount() + " × " + quest.requestedMaterial(),
                QuestListingFormatter.format(quest, now),
                actions, true);
    }

    private static QuestBoardDialogSpec.Action action(
            String label, QuestBoardDialogSpec.Route route
    ) {
        // Navigation actions carry a null quest id, because only COMPLETE and CANCEL need one.
        return new QuestBoardDialogSpec.Action(label, route, null);
    }

    /**
     * The three sub-dialogs are rendered first and passed as an inline value set. They appear as a
     * one-column list of 260-wide buttons with no exit button.
     */
    private Dialog renderDashboard(QuestBoardDialogSpec specification, Player player) {
        List<Dialog> screens = List.of(
                renderBrowse(specification, player),
                renderCreate(specification, player),
                renderClaims(specification, player));
        return dialog(specification.dashboard(), DialogType.dialogList(
                RegistrySet.valueSet(RegistryKey.DIALOG, screens), null, 1, 260));
    }

    /**
     * With no quests, browsing is a notice whose only button is Back. Otherwise each entry becomes
     * its own dialog in a one-column list, with Back as the exit action.
     */
    private Dialog renderBrowse(QuestBoardDialogSpec specification, Player player) {
        ActionButton back = backToDashboard(player);
        if (specification.questEntries().isEmpty()) {
            return dialog(specification.browse(), DialogType.notice(back));
        }

        List<Dialog> quests = specification.questEntries().stream()
                .map(entry -> renderQuest(entry, player))
                .toList();
        return dialog(specification.browse(), DialogType.dialogList(
                RegistrySet.valueSet(RegistryKey.DIALOG, quests), back, 1, 260));
    }

    private Dialog renderCreate(QuestBoardDialogSpec specification, Player player) {
        ActionButton create = ActionButton.builder(Component.text("Create quest"))
                .tooltip(Component.text("Escrow your held stack and publish this quest"))
                .width(180)
                .action(DialogAction.customClick((response, audience) -> {
                    // Only a Player audience triggers a submission, and any other audience is
                    // ignored. The two text inputs are read from the response under the same keys
                    // the create screen declared.
                    if (audience instanceof Player respondingPlayer) {
                        submitCreation(
                                respondingPlayer,
                                response.getText("requested_material"),
                                response.getText("requested_quantity")
                        );
                    }
                }, CALLBACK_OPTIONS))
                .build();
        return dialog(specification.create(), DialogType.multiAction(
                List.of(create), backToDashboard(player), 1));
    }

    /**
     * Without a claim gateway, the screen is a notice showing the "unavailable" text with only a
     * Back button.
     */
    private Dialog renderClaims(QuestBoardDialogSpec specification, Player player) {
        ActionButton back = backToDashboard(player);
        if (claimant == null) {
            return dialog(specification.claims(), DialogType.notice(back));
        }
        ActionButton collect = callbackButton(
                "Collect pending claims",
                "Collect delivered blocks and returned rewards",
                250,
                respondingPlayer -> submitClaim(respondingPlayer)
        );
        return dialog(specification.claims(), DialogType.multiAction(List.of(collect), back, 1));
    }

    /**
     * The detail screen is built directly from the entry instead of from the spec. With no actions
     * it is a notice whose Back button returns to the browse list.
     */
    private Dialog renderQuest(QuestBoardDialogSpec.QuestEntry entry, Player player) {
        QuestBoardDialogSpec.Screen screen = new QuestBoardDialogSpec.Screen(
                entry.title(), entry.title(), entry.message(), entry.actions(), List.of(), true);
        ActionButton back = backToBrowse(player);
        List<ActionButton> actions = entry.actions().stream()
                .map(this::renderQuestAction)
                .toList();
        return dialog(screen, actions.isEmpty() ? DialogType.notice(back)
                : DialogType.multiAction(actions, back, 1));
    }

    /**
     * questEntry only ever adds COMPLETE or CANCEL actions, so any other route reaching here
     * throws.
     */
    private ActionButton renderQuestAction(QuestBoardDialogSpec.Action action) {
        return switch (action.route()) {
            case COMPLETE -> callbackButton(
                    action.label(),
                    "Deliver the requested blocks",
                    180,
                    player -> submitCompletion(player, action.questId())
            );
            case CANCEL -> callbackButton(
                    action.label(),
                    "Return the escrowed reward to pending claims",
                    180,
                    player -> submitCancellation(player, action.questId())
            );
            default -> throw new IllegalArgumentException("Unsupported quest action route");
        };
    }

    /**
     * Every screen shares this base: it closes with Escape, does not pause the game, and closes
     * after any action. Callbacks then open the next dialog explicitly. Text inputs are attached
     * only when the screen declares some.
     */
    private Dialog dialog(QuestBoardDialogSpec.Screen screen, DialogType type) {
        DialogBase.Builder base = DialogBase.builder(Component.text(screen.title()))
                .externalTitle(Component.text(screen.externalTitle()))
                .body(List.of(DialogBody.plainMessage(
                        Component.text(screen.message()), DIALOG_WIDTH)))
                .canCloseWithEscape(true)
                .pause(false)
                .afterAction(DialogBase.DialogAfterAction.CLOSE);
        if (!screen.inputs().isEmpty()) {
            base.inputs(screen.inputs().stream()
                    .map(input -> DialogInput.text(input.key(), Component.text(input.label()))
                            .initial(input.initial())
                            .maxLength(input.maximumLength())
                            .build())
                    .toList());
        }
        DialogBase builtBase = base.build();
        return Dialog.create(factory -> factory.empty()
                .base(builtBase)
                .type(type));
    }

    /**
     * The callback rebuilds the spec for the responding player at click time. The dashboard
     * therefore reflects quests and claims as they are then, not as they were when the earlier
     * dialog opened.
     */
    private ActionButton backToDashboard(Player player) {
        return callbackButton(
                "Back",
                "Return to the quest-board dashboard",
                120,
                respondingPlayer -> respondingPlayer.showDialog(
                        renderDashboard(specification(respondingPlayer), respondingPlayer))
        );
    }

    /**
     * Like backToDashboard, this re-reads the active quests at click time before showing the
     * browse list again.
     */
    private ActionButton backToBrowse(Player player) {
        return callbackButton(
                "Back",
                "Return to active quests",
                120,
                respondingPlayer -> respondingPlayer.showDialog(
                        renderBrowse(specification(respondingPlayer), respondingPlayer))
        );
    }

    /**
     * Wraps a player action in a custom-click button limited by CALLBACK_OPTIONS. Clicks whose
     * audience is not a Player are ignored.
     */
    private ActionButton callbackButton(
            String label,
            String tooltip,
            int width,
            Consumer<Player> callback
    ) {
        return ActionButton.builder(Component.text(label))
                .tooltip(Component.text(tooltip))
                .width(width)
                .action(DialogAction.customClick((response, audience) -> {
                    if (audience instanceof Player respondingPlayer) {
                        callback.accept(respondingPlayer);
                    }
                }, CALLBACK_OPTIONS))
                .build();
    }

    /**
     * Returns the text form of the quests that are active at the current instant, using the shared
     * formatter.
     */
    String listingText() {
        Instant now = clock.instant();
        return QuestListingFormatter.formatAll(browser.activeQuests(now), now);
    }

    /**
     * Each claim becomes one line, and the lines are joined with newlines. A completion claim for
     * 64 STONE reads "DELIVERED BLOCKS — 64 STONE — quest <id>". A cancelled reward reads
     * "RETURNED REWARD (CANCELLATION) — …". The orElseThrow calls cannot fire, because the list is
     * known to be non-empty and QuestClaim rejects empty item lists.
     */
    String claimListingText(Player player) {
        if (claimant == null) {
            return "Claim collection is unavailable.";
        }
        List<QuestClaim> claims = claimant.pendingClaims(player);
        if (claims.isEmpty()) {
            return "No pending claims.";
        }
        return claims.stream()
                .map(claim -> {
                    String kind = claim.type() == QuestClaimType.DELIVERED_BLOCKS
                            ? "DELIVERED BLOCKS"
                            : "RETURNED REWARD (" + claim.source().name() + ")";
                    String items = claim.items().stream()
                            .map(item -> item.amount() + " " + item.material())
                            .reduce((left, right) -> left + ", " + right)
                            .orElseThrow();
                    return kind + " — " + items + " — quest " + claim.questId();
                })
                .reduce((left, right) -> left + "\n" + right)
                .orElseThrow();
    }

    List<String> cancellableQuestIds(Player player) {
        return browser.cancellableQuestIds(player.getUniqueId(), clock.instant());
    }

    /**
     * The success message comes from the gateway, so this method only reports failures. Validation
     * errors show the exception's own message. A save failure tells the player the quest is still
     * active. Any other runtime exception propagates.
     */
    void submitCancellation(Player player, String questId) {
        if (canceller == null) {
            player.sendMessage("Quest cancellation is unavailable.");
            return;
        }
        try {
            canceller.cancel(player, questId, clock.instant());
        } catch (IllegalArgumentException | IllegalStateException exception) {
            player.sendMessage(exception.getMessage());
        } catch (IOException exception) {
            player.sendMessage(
                    "The quest could not be saved. It remains active and its reward remains escrowed."
            );
        }
    }

    void submitClaim(Player player) {
        if (claimant == null) {
            player.sendMessage("Quest claims are unavailable.");
            return;
        }
        try {
            claimant.collect(player);
        } catch (IOException | RuntimeException exception) {
            player.sendMessage(
                    "Your claim could not be collected safely. It remains pending; please try again."
            );
        }
    }

    /**
     * This follows the same pattern as cancellation: validation messages are passed on, and a save
     * failure reports that the delivered blocks were restored.
     */
    void submitCompletion(Player player, String questId) {
        if (completer == null) {
            player.sendMessage("Quest completion is unavailable.");
            return;
        }
        try {
            completer.complete(player, questId, clock.instant());
        } catch (IllegalArgumentException | IllegalStateException exception) {
            player.sendMessage(exception.getMessage());
        } catch (IOException exception) {
            player.sendMessage(
                    "The quest could not be saved. Your delivered blocks were restored."
            );
        }
    }

    void submitCreation(Player player, String material, String quantityText) {
        int quantity;
        try {
            // A null or blank quantity becomes "", which fails to parse. For example, " 32 " trims
            // to 32, while "abc" gets the whole-number message. A value such as "0" parses here
            // and is left for the creator to accept or reject.
            quantity = Integer.parseInt(quantityText == null ? "" : quantityText.trim());
        } catch (NumberFormatException exception) {
            player.sendMessage("Quest quantity must be a positive whole number.");
            return;
        }
        try {
            Quest quest = creator.create(player, material, quantity, clock.instant());
            player.sendMessage(
                    "Quest " + quest.id() + " created. Your exact held stack is now escrowed.");
        } catch (IllegalArgumentException exception) {
            player.sendMessage(exception.getMessage());
        } catch (IOException exception) {
            player.sendMessage("The quest could not be saved. Your held reward was restored.");
        }
    }
}
