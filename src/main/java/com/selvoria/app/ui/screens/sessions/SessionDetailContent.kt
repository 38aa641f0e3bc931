/*
 * Draws the session detail screen body. While the first load is running and no session exists yet,
 * it shows a centered spinner. Otherwise it shows a scrolling column of cards, each filled from
 * the labels, state holders and view model the caller passes in. The function keeps no state of
 * its own: it reads State values during composition, so a change to any of them recomposes the
 * affected part, and it forwards most State holders unread so each section reads them itself.
 * Sections that change settings receive the shared view model as model, viewModel or vm, and every
 * retry from the trailing error banner goes back through that same view model.
 */
package com.selvoria.app.ui.screens.sessions

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.unit.dp
import com.selvoria.app.data.model.CharacterPreset
import com.selvoria.app.data.model.Session
import com.selvoria.app.ui.components.ErrorBanner
import com.selvoria.app.ui.components.GlassCard

/**
 * Every label arrives as an already resolved String and every screen value as a State or
 * MutableState, so resource lookup and state collection happen in the caller. Most parameters are
 * forwarded by name to one section, and sessionId is read only by the retry action at the bottom.
 */
@Composable
fun SessionDetailContent(
    padding: PaddingValues,
    loading: State<Boolean>,
    sessionState: State<Session?>,
    portraitDesc: String,
    characterColonFmt: String,
    pinnedBadge: String,
    favoriteBadge: String,
    archivedBadgeText: String,
    readonlyBadge: String,
    messageCountFmt: String,
    updatedFmt: String,
    basicInfoTitle: String,
    model: SessionDetailViewModel,
    name: State<String>,
    sessionNameLabel: String,
    tagsText: State<String>,
    tagsLabel: String,
    pinnedLabel: String,
    pinLabel: String,
    pinned: State<Boolean>,
    favoritedLabel: String,
    favoriteLabel: String,
    favorite: State<Boolean>,
    systemPromptTitle: String,
    clipboard: ClipboardManager,
    systemPrompt: State<String>,
    copyDesc: String,
    composedSystemPrompt: State<String>,
    runtimeSystemPromptTitle: String,
    runtimePromptDesc: String,
    customPromptsTitle: String,
    noCustomPromptsHint: String,
    addDesc: String,
    savePromptsDesc: String,
    customPrompts: State<List<CustomPromptItem>>,
    promptStackDebug: State<List<PromptStackItem>>,
    promptStackTitle: String,
    promptStackDesc: String,
    disabledPromptsCountFmt: String,
    disabledPromptKeys: State<Set<String>>,
    selectedPromptStackItem: MutableState<PromptStackItem?>,
    characterBindingTitle: String,
    characterIdLabel: String,
    characterNameLabelText: String,
    senderNameLabel: String,
    scenarioLabel: String,
    characterDetail: State<CharacterPreset?>,
    groupCharactersLabel: String,
    showBindCharacterDialog: MutableState<Boolean>,
    changeCharacterLabel: String,
    userPersonaLabel: String,
    userPersonaUnset: String,
    userPersonaSetFmt: String,
    userPersona: State<String>,
    runtimeStateTitle: String,
    moodLabel: String,
    intensityLabel: String,
    energyLabel: String,
    affectionLabel: String,
    trustLabel: String,
    familiarityLabel: String,
    dependencyLabel: String,
    securityLabel: String,
    jealousyLabel: String,
    surfaceEmotionLabel: String,
    innerEmotionLabel: String,
    advancedTitle: String,
    plotModeOnLabel: String,
    plotModeOffLabel: String,
    plotMode: State<Boolean>,
    realtimeSyncOnLabel: String,
    realtimeSyncOffLabel: String,
    plotRealTimeSync: State<Boolean>,
    autoStateIntervalLabel: String,
    replyStyleLabel: String,
    plotChoiceStyle: State<String>,
    plotOutline: State<String>,
    autoStateInterval: State<Int>,
    ttsProactiveTitle: String,
    ttsOnLabel: String,
    ttsOffLabel: String,
    ttsEnabled: State<Boolean>,
    ttsModelLabel: String,
    voiceLabel: String,
    proactiveOnLabel: String,
    proactiveOffLabel: String,
    proactiveChatEnabled: State<Boolean>,
    proactiveIntervalLabel: String,
    ttsModelId: State<String>,
    aiModels: State<List<Pair<String, String>>>,
    ttsVoice: State<String>,
    ttsModelProviders: State<Map<String, String>>,
    proactiveChatInterval: State<Int>,
    publicShareTitle: String,
    publicLocalUnsupported: String,
    publicDesc: String,
    expiryLabel: String,
    publishedText: String,
    isPublic: State<Boolean>,
    shareExpiresDays: State<Int>,
    sharePassword: State<String>,
    passwordLabel: String,
    shareMessageStart: State<String>,
    startMsgLabel: String,
    shareMessageEnd: State<String>,
    endMsgLabel: String,
    agentNoCharacterLabel: String,
    characterShowLabel: String,
    characterHideLabel: String,
    shareIncludeCharacter: State<Boolean>,
    userMsgShowLabel: String,
    userMsgHideLabel: String,
    shareIncludeUserMessages: State<Boolean>,
    isLoadingPublic: State<Boolean>,
    processingText: String,
    publishText: String,
    publicShareUrl: State<String>,
    linkCopiedToast: String,
    uriHandler: UriHandler,
    copyLinkText: String,
    openLinkText: String,
    unpublishText: String,
    readonlyViewText: String,
    passwordRequiredText: String,
    publicSharePasswordRequired: State<Boolean>,
    publicShareExpiresAt: State<Double?>,
    expiresAtFmt: String,
    notificationTitle: String,
    notificationSubtitle: String,
    notificationOnLabel: String,
    notificationOffLabel: String,
    notificationEnabled: State<Boolean>,
    notifPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    notificationDesc: String,
    metaTitle: String,
    sessionIdLabel: String,
    userIdLabel: String,
    createdAtLabel: String,
    updatedAtLabel: String,
    publicLabel: String,
    yesText: String,
    noText: String,
    archivedLabel: String,
    readonlyLabel: String,
    lastMessageLabel: String,
    error: State<String?>,
    sessionId: String,
) {
    // The padding modifier comes before background, so the background color fills only the area
    // inside the caller's insets, not the space those insets reserve.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(padding)
            .background(MaterialTheme.colorScheme.background),
        contentAlignment = Alignment.TopStart,
    ) {
        // The spinner needs both conditions. If a reload runs while a session is already shown
        // (loading true, session non-null), the else branch keeps the cards on screen instead of
        // blanking them. If loading has finished with no session (loading false, session null),
        // the else branch shows only the error banner, if there is one.
        if (loading.value && sessionState.value == null) {
            // fillMaxSize with center arrangement and alignment puts the single indicator in the
            // middle of the padded box.
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                CircularProgressIndicator(color = MaterialTheme.colorScheme.primary)
            }
        } else {
            // verticalScroll is applied before padding, so the 16.dp inset is part of the scrolled
            // content and moves with it. rememberScrollState keeps the scroll offset across
            // recompositions. spacedBy(12.dp) sets the gap between cards, and the trailing error
            // banner gets the same gap.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                // The cards render only once a session is present; the error banner shows without
                // one too, so a failed first load offers a retry.
                sessionState.value?.let { sess ->
                    GlassCard(Modifier.fillMaxWidth()) {
                        // The header receives the Session object itself rather than a State, so it
                        // shows the sess captured by this composition pass.
                        SessionHeaderSection(
                            session = sess,
                            portraitDesc = portraitDesc,
                            characterColonFmt = characterColonFmt,
                            pinnedBadge = pinnedBadge,
                            favoriteBadge = favoriteBadge,
                            archivedBadgeText = archivedBadgeText,
                            readonlyBadge = readonlyBadge,
                            messageCountFmt = messageCountFmt,
                            updatedFmt = updatedFmt,
                        )
                    }
                    // Each card spans the full width so that all sections line up at the column's
                    // start edge.
                    GlassCard(Modifier.fillMaxWidth()) {
                        // Name, tags, pin and favorite are passed as State holders together with
                        // the view model, and the section reads them from there.
                        BasicInfoSection(
                            basicInfoTitle = basicInfoTitle,
                            model = model,
                            name = name,
                            sessionNameLabel = sessionNameLabel,
                            tagsText = tagsText,
                            tagsLabel = tagsLabel,
                            pinnedLabel = pinnedLabel,
                            pinLabel = pinLabel,
                            pinned = pinned,
                            favoritedLabel = favoritedLabel,
                            favoriteLabel = favoriteLabel,
                            favorite = favorite,
                        )
                    }
                    GlassCard(Modifier.fillMaxWidth()) {
                        // The clipboard and copyDesc passed here are the same ones passed to the
                        // runtime prompt card below.
                        SystemPromptSection(
                            systemPromptTitle = systemPromptTitle,
                            model = model,
                            clipboard = clipboard,
                            systemPrompt = systemPrompt,
                            copyDesc = copyDesc,
                        )
                    }
                    // isNotBlank hides this card for an empty string and for whitespace alone, so
                    // a composed prompt of "   " shows no card.
                    if (composedSystemPrompt.value.isNotBlank()) {
                        GlassCard(Modifier.fillMaxWidth()) {
                            // This card gets the composed prompt State, not systemPrompt, so its
                            // copy action works on the composed text.
                            PromptSectionContent(
                                runtimeSystemPromptTitle = runtimeSystemPromptTitle,
                                runtimePromptDesc = runtimePromptDesc,
                                clipboard = clipboard,
                                composedSystemPrompt = composedSystemPrompt,
                                copyDesc = copyDesc,
                            )
                        }
                    }
                    // Unlike the runtime prompt and prompt stack cards, this card has no guard.
                    GlassCard(Modifier.fillMaxWidth()) {
                        // This section is composed even when customPrompts is empty, and it
                        // receives noCustomPromptsHint along with the list. The view model is
                        // passed under the name viewModel here.
                        SessionDetailCustomPromptsSection(
                            customPromptsTitle = customPromptsTitle,
                            noCustomPromptsHint = noCustomPromptsHint,
                            viewModel = model,
                            addDesc = addDesc,
                            savePromptsDesc = savePromptsDesc,
                            customPrompts = customPrompts,
                        )
                    }
                    // The prompt stack card shows only when the debug list has at least one entry;
                    // an empty list hides it completely.
                    if (promptStackDebug.value.isNotEmpty()) {
                        GlassCard(Modifier.fillMaxWidth()) {
                            // selectedPromptStackItem is a MutableState owned by the caller, so a
                            // selection written inside this section can also be read outside it.
                            // disabledPromptKeys is passed as a read-only State.
                            SessionDetailPromptStackSection(
                                promptStackTitle = promptStackTitle,
                                promptStackDesc = promptStackDesc,
                                disabledPromptsCountFmt = disabledPromptsCountFmt,
                                promptStackDebug = promptStackDebug,
                                disabledPromptKeys = disabledPromptKeys,
                                selectedPromptStackItem = selectedPromptStackItem,
                            )
                        }
                    }
                    // This card always shows, whether or not a character is bound.
                    GlassCard(Modifier.fillMaxWidth()) {
                        // The binding section gets the raw session for its ids and the
                        // characterDetail State for the resolved character.
                        // showBindCharacterDialog is the caller's MutableState, so the dialog it
                        // controls belongs to the caller and not to this section.
                        SessionDetailCharacterBindingSection(
                            characterBindingTitle = characterBindingTitle,
                            characterIdLabel = characterIdLabel,
                            session = sess,
                            characterNameLabelText = characterNameLabelText,
                            senderNameLabel = senderNameLabel,
                            scenarioLabel = scenarioLabel,
                            characterDetail = characterDetail,
                            groupCharactersLabel = groupCharactersLabel,
                            showBindCharacterDialog = showBindCharacterDialog,
                            changeCharacterLabel = changeCharacterLabel,
                        )
                    }
                    // The persona is passed as State together with the view model and two texts,
                    // one for the unset case and one format string for the set case.
                    GlassCard(Modifier.fillMaxWidth()) {
                        // userPersonaSetFmt is a format string, and the section fills it in
                        // itself.
                        UserPersonaSection(
                            userPersonaLabel = userPersonaLabel,
                            model = model,
                            userPersonaUnset = userPersonaUnset,
                            userPersonaSetFmt = userPersonaSetFmt,
                            userPersona = userPersona,
                        )
                    }
                    // characterRuntimeSnapshot is a Gson JsonElement, and asJsonObject throws when
                    // the element is not an object. The takeIf check therefore has to come first.
                    // A null snapshot, JsonNull, an array or a primitive all give null here. For
                    // example, a snapshot of [1,2] gives crsObj == null, and the runtime card is
                    // skipped.
                    val crsObj = sess.characterRuntimeSnapshot?.takeIf { it.isJsonObject }?.asJsonObject
                    // The runtime state card is the only card whose guard depends on the session's
                    // contents instead of a separate State.
                    if (crsObj != null) {
                        GlassCard(Modifier.fillMaxWidth()) {
                            // The section gets the parsed JsonObject directly, plus one label per
                            // displayed field: mood, intensity, energy, five relationship
                            // measures, jealousy, and the surface and inner emotions.
                            RuntimeStateSection(
                                runtimeStateTitle = runtimeStateTitle,
                                crsObj = crsObj,
                                moodLabel = moodLabel,
                                intensityLabel = intensityLabel,
                                energyLabel = energyLabel,
                                affectionLabel = affectionLabel,
                                trustLabel = trustLabel,
                                familiarityLabel = familiarityLabel,
                                dependencyLabel = dependencyLabel,
                                securityLabel = securityLabel,
                                jealousyLabel = jealousyLabel,
                                surfaceEmotionLabel = surfaceEmotionLabel,
                                innerEmotionLabel = innerEmotionLabel,
                            )
                        }
                    }
                    // The advanced card is always present.
                    GlassCard(Modifier.fillMaxWidth()) {
                        // This section takes the view model under the name vm. autoStateInterval
                        // is an Int State, and plotChoiceStyle and plotOutline are String States.
                        advancedSection(
                            advancedTitle = advancedTitle,
                            plotModeOnLabel = plotModeOnLabel,
                            plotModeOffLabel = plotModeOffLabel,
                            vm = model,
                            plotMode = plotMode,
                            realtimeSyncOnLabel = realtimeSyncOnLabel,
                            realtimeSyncOffLabel = realtimeSyncOffLabel,
                            plotRealTimeSync = plotRealTimeSync,
                            autoStateIntervalLabel = autoStateIntervalLabel,
                            replyStyleLabel = replyStyleLabel,
                            plotChoiceStyle = plotChoiceStyle,
                            plotOutline = plotOutline,
                            autoStateInterval = autoStateInterval,
                        )
                    }
                    // The TTS and proactive chat settings share this one card.
                    GlassCard(Modifier.fillMaxWidth()) {
                        // aiModels is a list of string pairs and ttsModelProviders is a
                        // string-to-string map, both passed unread, so the section pairs them up
                        // itself. The two interval values are Int States.
                        TtsSection(
                            ttsProactiveTitle = ttsProactiveTitle,
                            ttsOnLabel = ttsOnLabel,
                            ttsOffLabel = ttsOffLabel,
                            model = model,
                            ttsEnabled = ttsEnabled,
                            ttsModelLabel = ttsModelLabel,
                            voiceLabel = voiceLabel,
                            proactiveOnLabel = proactiveOnLabel,
                            proactiveOffLabel = proactiveOffLabel,
                            proactiveChatEnabled = proactiveChatEnabled,
                            proactiveIntervalLabel = proactiveIntervalLabel,
                            ttsModelId = ttsModelId,
                            aiModels = aiModels,
                            ttsVoice = ttsVoice,
                            ttsModelProviders = ttsModelProviders,
                            proactiveChatInterval = proactiveChatInterval,
                        )
                    }
                    // This share card is always composed, even though one of its labels covers a
                    // case where publishing is unsupported.
                    GlassCard(Modifier.fillMaxWidth()) {
                        // Unlike the other sections, this call returns a value that is then
                        // invoked with this, the receiver scope of GlassCard's content lambda, so
                        // the share UI is produced inside this card. Each state is passed under a
                        // name ending in State, and the raw session is included.
                        SessionDetailShareContent(
                            publicShareTitle = publicShareTitle,
                            publicLocalUnsupported = publicLocalUnsupported,
                            publicDesc = publicDesc,
                            expiryLabel = expiryLabel,
                            vm = model,
                            publishedText = publishedText,
                            isPublicState = isPublic,
                            shareExpiresDaysState = shareExpiresDays,
                            sharePasswordState = sharePassword,
                            passwordLabel = passwordLabel,
                            shareMessageStartState = shareMessageStart,
                            startMsgLabel = startMsgLabel,
                            shareMessageEndState = shareMessageEnd,
                            endMsgLabel = endMsgLabel,
                            session = sess,
                            agentNoCharacterLabel = agentNoCharacterLabel,
                            characterShowLabel = characterShowLabel,
                            characterHideLabel = characterHideLabel,
                            shareIncludeCharacterState = shareIncludeCharacter,
                            userMsgShowLabel = userMsgShowLabel,
                            userMsgHideLabel = userMsgHideLabel,
                            shareIncludeUserMessagesState = shareIncludeUserMessages,
                            isLoadingPublicState = isLoadingPublic,
                            processingText = processingText,
                            publishText = publishText,
                            publicShareUrlState = publicShareUrl,
                            clipboard = clipboard,
                            linkCopiedToast = linkCopiedToast,
                            uriHandler = uriHandler,
                            copyLinkText = copyLinkText,
                            openLinkText = openLinkText,
                            unpublishText = unpublishText,
                            readonlyViewText = readonlyViewText,
                            passwordRequiredText = passwordRequiredText,
                            publicSharePasswordRequiredState = publicSharePasswordRequired,
                            publicShareExpiresAtState = publicShareExpiresAt,
                            expiresAtFmt = expiresAtFmt,
                        )(this)
                    }
                    // The notification card also receives sess, not just the notificationEnabled
                    // State.
                    GlassCard(Modifier.fillMaxWidth()) {
                        // notifPermissionLauncher is created by the caller, takes a String and
                        // returns a Boolean result, and is handed down so this section can start
                        // the request.
                        NotificationSection(
                            notificationTitle = notificationTitle,
                            notificationSubtitle = notificationSubtitle,
                            notificationOnLabel = notificationOnLabel,
                            notificationOffLabel = notificationOffLabel,
                            notificationEnabled = notificationEnabled,
                            model = model,
                            sess = sess,
                            notifPermissionLauncher = notifPermissionLauncher,
                            notificationDesc = notificationDesc,
                        )
                    }
                    // The meta card is the last card and is shown for every session.
                    GlassCard(Modifier.fillMaxWidth()) {
                        // Meta gets both the session and the isPublic State, along with yesText
                        // and noText for rendering boolean fields.
                        MetaSection(
                            metaTitle = metaTitle,
                            sessionIdLabel = sessionIdLabel,
                            sess = sess,
                            userIdLabel = userIdLabel,
                            createdAtLabel = createdAtLabel,
                            updatedAtLabel = updatedAtLabel,
                            publicLabel = publicLabel,
                            yesText = yesText,
                            noText = noText,
                            archivedLabel = archivedLabel,
                            readonlyLabel = readonlyLabel,
                            isPublic = isPublic,
                            lastMessageLabel = lastMessageLabel,
                        )
                    }
                }
                // The banner sits outside the session let block, so it still appears when sess is
                // null. The retry lambda is remembered with model and sessionId as keys, so
                // ErrorBanner gets the same instance across recompositions until one of those keys
                // changes.
                error.value?.let { msg ->
                    val retry = remember(model, sessionId) {
                        {
                            // The error is cleared before the reload starts. That way any error
                            // the new load reports is not wiped out by the clear afterwards.
                            model.clearError()
                            // The reload uses the sessionId parameter rather than sess, so retry
                            // also works after a failed first load, when there is no session at
                            // all.
                            model.load(sessionId)
                        }
                    }
                    // The banner is the last child of the scrolling column, so it appears below
                    // the meta card, or alone at the top when no session has loaded.
                    ErrorBanner(message = msg, onRetry = retry)
                }
            }
        }
    }
}
