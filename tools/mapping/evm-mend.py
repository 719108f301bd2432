#!/usr/bin/env python3
"""Mends calls on EditorViewModel2 to its canonical members (see tools/mapping/EditorViewModel2.md).
usage: python3 tools/mapping/evm-mend.py FILE...   (run from the worktree root; prints what changed)
Only plain renames whose arguments carry over unchanged are done; the receiver must be one of the
names below or a variable the file declares with type EditorViewModel2."""
import difflib, re, sys
RECV = {'mediaViewModel', 'editorViewModel', 'editViewModel', 'mediaPlayerViewModel', 'phaseViewModel',
        'pagingViewModel'}
# old form -> new form; '()' on the left means a call with no arguments, on the right likewise.
FUNC = {  # name(args) -> name(args)
    'getMediaInfoAt': 'findMediaPlayInfo', 'mediaInfoAt': 'findMediaPlayInfo', 'findBaseMediaPlayInfo': 'findMediaPlayInfo',
    'setSelectedMedia': 'setSelectedInfo', 'setSelectedMediaHash': 'setSelectedInfo', 'setFocusedMedia': 'setSelectedInfo',
    'selectMediaByHash': 'setSelectedInfo',
    'setPlaybackLock': 'setPlaybackLocked', 'pause': 'setPlaybackLocked', 'pausePlayback': 'setPlaybackLocked',
    'stopPlayback': 'setPlaybackLocked', 'pausePlayer': 'setPlaybackLocked',
    'startPlayback': 'play', 'releasePlayer2': 'releasePlayer',
    'isPlayerReady2': 'isPlayerReady', 'isReady': 'isPlayerReady',
    'isExpanded': 'isTimelineExpanded', 'isControlAreaExpanded': 'isTimelineExpanded', 'isCurrentDraftReady': 'isTimelineExpanded',
    'isEditorLoaded': 'isEditorReady',
    'seekPlaybackWithOptions': 'seekPlayback', 'setStartPosition': 'seekTo', 'seekAndSync': 'seekTo',
    'refreshPlayInfo': 'refreshMedia', 'updateMedia': 'refreshMedia',
    'updatePlayInfo': 'updateMediaPlayInfo', 'updateMediaInfo': 'updateMediaPlayInfo', 'applyMediaInfo': 'updateMediaPlayInfo',
    'findDecoderTrimFor': 'findDecoderTrim', 'getTrimOrNull': 'findTrimById', 'removeTrim': 'removeTrim',
    'updateTrimsAsync': 'refreshTrims', 'selectFrame': 'setExportResolution', 'notifyPosition': 'setExportFps',
    'showLoading': 'setLoading', 'completeApplyAllTooltip': 'completeApplyAllTooltip', 'stopBridge': 'completeApplyAllTooltip',
    'deletedMediaPlayInfo': 'removeMedia', 'findDecorationByTag2': 'findDecorationByTag',
}
GETTER = {  # name() or getName() -> property
    'getFrameCounter': 'frameCounter', 'currentPosition': 'frameCounter', 'currentTime': 'frameCounter',
    'getProjectDurationUs': 'projectDurationUs', 'totalDuration': 'projectDurationUs', 'getMediaDuration': 'projectDurationUs',
    'getDuration': 'projectDurationUs',
    'getStrategyIndex': 'strategyIndex', 'getSelectedHash': 'strategyIndex', 'getCurrentIndex': 'strategyIndex',
    'getCurrentPlayInfo': 'currentPlayInfo', 'getCurrentPlayInfo2': 'currentPlayInfo', 'currentMediaPlayInfo': 'currentPlayInfo',
    'getSelectedMediaPlayInfo': 'currentPlayInfo', 'getSelectedPlayInfo': 'currentPlayInfo', 'selectedPlayInfo': 'currentPlayInfo',
    'getTransitionFlow': 'transitionFlow', 'getTimelineChange': 'transitionFlow',
    'getSeekRequest': 'seekSubject', 'getPositionEvents': 'positionEvents', 'getPlayingState2': 'playState',
    'getPlayState': 'playState', 'getSnackbarEvents': 'snackbarEvents', 'getVolumeSubject': 'volumeSubject',
    'loadingSubject': 'loadingSubject', 'getMediaRepository': 'mediaRepository', 'canvasSize': 'originalSize',
    'getPreviewSize': 'previewSize', 'surfaceSizeSubject': 'surfaceSize', 'audioTrims': 'audioTrims', 'getAudioTrims': 'audioTrims',
    'mediaPlayInfoList': 'getMediaPlayInfos()', 'getConfiguredFps': 'exportResolution', 'getMaxCount': 'exportFps',
    'bottomMenuVisibility': 'bottomMenuVisibility', 'playTarget': 'playTarget', 'requestRefresh': 'requestRefresh',
    'currentMediaHash': 'currentMediaHash', 'getEditorMenuType': 'editorMenuType',
    'getPipTrims': 'pipTrims', 'decorationTrims2': 'decorationTrims',
}
PROP = {  # property -> property
    'playTime': 'frameCounter', 'playbackTime': 'frameCounter', 'playPosition': 'frameCounter', 'currentPosition': 'frameCounter',
    'playTimeCounter': 'frameCounter', 'currentTimeUs': 'frameCounter', 'playbackTimeUs': 'frameCounter',
    'seekRequest': 'seekSubject', 'timelineChanged': 'transitionFlow', 'timelineChange': 'transitionFlow',
    'timelineState': 'transitionFlow', 'intervalTime': 'positionEvents', 'playingState2': 'playState',
    'playingSubject': 'playState', 'mediaDuration': 'projectDurationUs', 'currentMediaIndex': 'strategyIndex',
    'selectedClipHash': 'strategyIndex', 'currentPlayInfo2': 'currentPlayInfo', 'selectedPlayInfo': 'currentPlayInfo',
    'timeSignal': 'currentMediaHash', 'editEvents': 'onEditableTrim', 'mediaPlayInfoSubject': 'currentMediaPlayInfoChanged',
    'mediaInfoSubject': 'currentMediaPlayInfoChanged', 'loadingState': 'loadingSubject', 'loadingState2': 'loadingSubject',
    'schemeLoading': 'loadingSubject', 'videoSize': 'originalSize', 'isPlayerReady2': 'isPlayerReady()',
    'isEditorReady': 'isEditorReady()', 'isCurrentDraftReady': 'isTimelineExpanded()', 'currentDraftReady': 'isTimelineExpanded()',
    'isPlayerReady': 'isPlayerReady()', 'mediaPlayInfos': 'getMediaPlayInfos()', 'sizeSubject': 'surfaceSize',
    'decorationTrims2': 'decorationTrims',
}
# extension functions of MediaPlayerViewModel.kt that callers import under other names
EXT_RENAME = {'saveProjectTrimAsync': 'saveProjectTrim', 'takeAudioExtractCount': 'nextAudioExtractCount',
              'takeRecordingCount': 'nextRecordingCount', 'applyFilterToAll': 'applyFilterToAllMedia',
              'applyPipFilterToAll': 'applyFilterToAllPip', 'applyBackgroundToAll': 'applyBackgroundToAllMedia',
              'getOrCreateProjectTrim': 'syncProjectTrim', 'logMusicTakeLog': 'sendMusicTakeLog',
              'persistProject': 'saveProjectOnExit', 'logAudioMusicStats': 'sendMusicConfirmLog'}
FUNC.update(EXT_RENAME)
# members that are extensions (EditorViewModel2Pip/Decoration/Transition.kt, MediaPlayerViewModel.kt):
# a file in another package that calls one gets its import
EXT = ['pipTrims', 'findPipTrimByHash', 'getPipTrim', 'updatePipTrim', 'decorationTrims', 'findDecorationByTag',
       'findMosaicTrimByTag', 'addDecorationTrim', 'updateDecorationExpression', 'applyTransition']
PKG = 'com.quavetia.stuckyi.presentation.viewmodel'
NESTED = [('EditorViewModel2.EncodeStep.MovedTrimTarget', 'EditorViewModel2.EditableTrimEvent.MovedTrimTarget'),
          ('EditorViewModel2.TrimEvent.Changed', 'EditorViewModel2.EditableTrimEvent.Update'),
          ('EditorViewModel2.TrimEvent.Empty', 'EditorViewModel2.EditableTrimEvent.Empty')]
for path in sys.argv[1:]:
    s = open(path, encoding='utf-8').read()
    recv = set(RECV) | set(re.findall(r'(\w+)\s*:\s*EditorViewModel2\b', s))
    R = r'(\b(?:%s)\b\s*(?:!!|\?)?\s*\.\s*)' % '|'.join(sorted(recv))
    t = s
    for a, b in NESTED: t = t.replace(a, b)
    for a, b in GETTER.items():
        t = re.sub(R + re.escape(a) + r'\(\s*\)', lambda m: m.group(1) + b, t)
    for a, b in FUNC.items():
        t = re.sub(R + re.escape(a) + r'\(', lambda m: m.group(1) + b + '(', t)
    for a, b in PROP.items():
        t = re.sub(R + re.escape(a) + r'\b(?!\s*\()', lambda m: m.group(1) + b, t)
    for a, b in EXT_RENAME.items():
        t = re.sub(r'^(import %s\.)%s(;?)[ \t]*$' % (re.escape(PKG), a), r'\g<1>%s\2' % b, t, flags=re.M)
    # ViewModelHelper.f(vm, ...) is the extension f called on vm
    t = re.sub(r'\bViewModelHelper\.(\w+)\(\s*([\w.]+)\s*(,\s*)?', lambda m: '%s.%s(' % (m.group(2), EXT_RENAME.get(m.group(1), m.group(1))), t)
    # imports of names that are members of EditorViewModel2 now
    try:
        cls = open('src/main/java/com/quavetia/stuckyi/presentation/viewmodel/EditorViewModel2.kt', encoding='utf-8').read()
        members = set(re.findall(r'^    (?:@\w+\s+)?(?:lateinit )?(?:fun|val|var) (\w+)', cls, re.M))
        members |= {'completeApplyAllTooltip', 'shouldShowApplyAllTooltip'}  # to come with ProjectNoticeManager
        members |= {a for a, b in list(FUNC.items()) + list(GETTER.items()) + list(PROP.items())
                    if b.rstrip('()') in members and a not in EXT_RENAME}
        t = re.sub(r'^import %s\.(%s);?[ \t]*\n' % (re.escape(PKG), '|'.join(sorted(members))), '', t, flags=re.M)
    except OSError:
        pass
    if not re.search(r'^package ' + re.escape(PKG) + r'\s*$', t, re.M):
        for name in EXT:
            if re.search(R + name + r'\b', t) and ('import %s.%s' % (PKG, name)) not in t:
                m = re.search(r'^import %s\.EditorViewModel2;?[ \t]*$' % re.escape(PKG), t, re.M)
                if not m:
                    ms = list(re.finditer(r'^import [\w.]+;?[ \t]*$', t, re.M))
                    m = ms[-1] if ms else None
                if m:
                    semi = ';' if path.endswith('.java') else ''
                    t = t[:m.end()] + '\nimport %s.%s%s' % (PKG, name, semi) + t[m.end():]
    if t != s:
        open(path, 'w', encoding='utf-8').write(t)
        n = sum(1 for l in difflib.unified_diff(s.split('\n'), t.split('\n'), lineterm='') if l.startswith('+') and not l.startswith('+++'))
        print(f'{path}: {n} lines')
