package com.quavetia.stuckyi.data.local;
import java.util.HashMap;
import java.util.Set;

/**
 * Holds at most one instance of each DAO per database object. Each instance is built on first
 * request and bound to this database through its constructor.
 */
public final class AppDatabase_Impl extends AppDatabase {
  /**
   * Every DAO field is volatile so that the unlocked null check in its accessor sees either null
   * or a fully constructed instance, never a reference published before its constructor finished.
   */
  private volatile BridgeDao _bridgeDao;

  private volatile BackgroundImageDao _backgroundImageDao;

  private volatile ColorPickerDao _colorPickerDao;

  private volatile FavoriteDao _favoriteDao;

  private volatile StoreLinkDao _storeLinkDao;

  private volatile ItemFavoriteDao _itemFavoriteDao;

  private volatile ProjectCoverDao _projectCoverDao;

  private volatile CoverTemplateDao _coverTemplateDao;

  private volatile EffectAdjustDao _effectAdjustDao;

  private volatile VoiceChangeDao _voiceChangeDao;

  private volatile StickerDao _stickerDao;

  private volatile ProjectDao _projectDao;

  private volatile ProjectTrimDao _projectTrimDao;

  private volatile SfxDao _sfxDao;

  private volatile SoundDao _soundDao;

  private volatile SpecialFilterDao _specialFilterDao;

  private volatile AudioTakeHistoryDao _audioTakeHistoryDao;

  private volatile StoreDao _storeDao;

  private volatile BannerDao _bannerDao;

  private volatile SplashDao _splashDao;

  private volatile ExpressionDao _expressionDao;

  private volatile StyleDao _styleDao;

  @Override
  public StyleDao styleDao() {
    // The fast path reads the field without locking once it is set, so later calls cost one
    // volatile read.
    if (_styleDao != null) {
      return _styleDao;
    } else {
      // All accessors lock on this same object, so concurrent first calls for different DAOs wait
      // on each other briefly. After that first call no accessor locks again.
      synchronized(this) {
        // The second check is needed because another thread may have built the instance while this
        // one waited for the lock. Without it, two threads could each create and return a
        // different StyleDao_Impl.
        if(_styleDao == null) {
          _styleDao = new StyleDao_Impl(this);
        }
        // The return is inside the lock so the value read is the one this block saw or assigned.
        return _styleDao;
      }
    }
  }

  /**
   * This accessor and each one below follow the same pattern as styleDao(): a lazy build, one
   * instance per database, and the field re-checked under the shared lock.
   */
  @Override
  public AudioTakeHistoryDao audioTakeHistoryDao() {
    if (_audioTakeHistoryDao != null) {
      return _audioTakeHistoryDao;
    } else {
      synchronized(this) {
        if(_audioTakeHistoryDao == null) {
          _audioTakeHistoryDao = new AudioTakeHistoryDao_Impl(this);
        }
        return _audioTakeHistoryDao;
      }
    }
  }

  @Override
  public BackgroundImageDao backgroundImageDao() {
    if (_backgroundImageDao != null) {
      return _backgroundImageDao;
    } else {
      synchronized(this) {
        if(_backgroundImageDao == null) {
          _backgroundImageDao = new BackgroundImageDao_Impl(this);
        }
        return _backgroundImageDao;
      }
    }
  }

  @Override
  public BannerDao bannerDao() {
    if (_bannerDao != null) {
      return _bannerDao;
    } else {
      synchronized(this) {
        if(_bannerDao == null) {
          _bannerDao = new BannerDao_Impl(this);
        }
        return _bannerDao;
      }
    }
  }

  @Override
  public BridgeDao bridgeDao() {
    if (_bridgeDao != null) {
      return _bridgeDao;
    } else {
      synchronized(this) {
        if(_bridgeDao == null) {
          _bridgeDao = new BridgeDao_Impl(this);
        }
        return _bridgeDao;
      }
    }
  }

  @Override
  public ColorPickerDao colorPickerDao() {
    if (_colorPickerDao != null) {
      return _colorPickerDao;
    } else {
      synchronized(this) {
        if(_colorPickerDao == null) {
          _colorPickerDao = new ColorPickerDao_Impl(this);
        }
        return _colorPickerDao;
      }
    }
  }

  @Override
  public CoverTemplateDao coverTemplateDao() {
    if (_coverTemplateDao != null) {
      return _coverTemplateDao;
    } else {
      synchronized(this) {
        if(_coverTemplateDao == null) {
          _coverTemplateDao = new CoverTemplateDao_Impl(this);
        }
        return _coverTemplateDao;
      }
    }
  }

  @Override
  public EffectAdjustDao effectAdjustDao() {
    if (_effectAdjustDao != null) {
      return _effectAdjustDao;
    } else {
      synchronized(this) {
        if(_effectAdjustDao == null) {
          _effectAdjustDao = new EffectAdjustDao_Impl(this);
        }
        return _effectAdjustDao;
      }
    }
  }

  @Override
  public ExpressionDao expressionDao() {
    if (_expressionDao != null) {
      return _expressionDao;
    } else {
      synchronized(this) {
        if(_expressionDao == null) {
          _expressionDao = new ExpressionDao_Impl(this);
        }
        return _expressionDao;
      }
    }
  }

  @Override
  public FavoriteDao favoriteDao() {
    if (_favoriteDao != null) {
      return _favoriteDao;
    } else {
      synchronized(this) {
        if(_favoriteDao == null) {
          _favoriteDao = new FavoriteDao_Impl(this);
        }
        return _favoriteDao;
      }
    }
  }

  @Override
  public ItemFavoriteDao itemFavoriteDao() {
    if (_itemFavoriteDao != null) {
      return _itemFavoriteDao;
    } else {
      synchronized(this) {
        if(_itemFavoriteDao == null) {
          _itemFavoriteDao = new ItemFavoriteDao_Impl(this);
        }
        return _itemFavoriteDao;
      }
    }
  }

  @Override
  public ProjectCoverDao projectCoverDao() {
    if (_projectCoverDao != null) {
      return _projectCoverDao;
    } else {
      synchronized(this) {
        if(_projectCoverDao == null) {
          _projectCoverDao = new ProjectCoverDao_Impl(this);
        }
        return _projectCoverDao;
      }
    }
  }

  @Override
  public ProjectDao projectDao() {
    if (_projectDao != null) {
      return _projectDao;
    } else {
      synchronized(this) {
        if(_projectDao == null) {
          _projectDao = new ProjectDao_Impl(this);
        }
        return _projectDao;
      }
    }
  }

  @Override
  public ProjectTrimDao projectTrimDao() {
    if (_projectTrimDao != null) {
      return _projectTrimDao;
    } else {
      synchronized(this) {
        if(_projectTrimDao == null) {
          _projectTrimDao = new ProjectTrimDao_Impl(this);
        }
        return _projectTrimDao;
      }
    }
  }

  @Override
  public SfxDao sfxDao() {
    if (_sfxDao != null) {
      return _sfxDao;
    } else {
      synchronized(this) {
        if(_sfxDao == null) {
          _sfxDao = new SfxDao_Impl(this);
        }
        return _sfxDao;
      }
    }
  }

  @Override
  public SoundDao soundDao() {
    if (_soundDao != null) {
      return _soundDao;
    } else {
      synchronized(this) {
        if(_soundDao == null) {
          _soundDao = new SoundDao_Impl(this);
        }
        return _soundDao;
      }
    }
  }

  @Override
  public SpecialFilterDao specialFilterDao() {
    if (_specialFilterDao != null) {
      return _specialFilterDao;
    } else {
      synchronized(this) {
        if(_specialFilterDao == null) {
          _specialFilterDao = new SpecialFilterDao_Impl(this);
        }
        return _specialFilterDao;
      }
    }
  }

  @Override
  public SplashDao splashDao() {
    if (_splashDao != null) {
      return _splashDao;
    } else {
      synchronized(this) {
        if(_splashDao == null) {
          _splashDao = new SplashDao_Impl(this);
        }
        return _splashDao;
      }
    }
  }

  @Override
  public StickerDao stickerDao() {
    if (_stickerDao != null) {
      return _stickerDao;
    } else {
      synchronized(this) {
        if(_stickerDao == null) {
          _stickerDao = new StickerDao_Impl(this);
        }
        return _stickerDao;
      }
    }
  }

  @Override
  public StoreDao storeDao() {
    if (_storeDao != null) {
      return _storeDao;
    } else {
      synchronized(this) {
        if(_storeDao == null) {
          _storeDao = new StoreDao_Impl(this);
        }
        return _storeDao;
      }
    }
  }

  @Override
  public StoreLinkDao storeLinkDao() {
    if (_storeLinkDao != null) {
      return _storeLinkDao;
    } else {
      synchronized(this) {
        if(_storeLinkDao == null) {
          _storeLinkDao = new StoreLinkDao_Impl(this);
        }
        return _storeLinkDao;
      }
    }
  }

  @Override
  public VoiceChangeDao voiceChangeDao() {
    if (_voiceChangeDao != null) {
      return _voiceChangeDao;
    } else {
      synchronized(this) {
        if(_voiceChangeDao == null) {
          _voiceChangeDao = new VoiceChangeDao_Impl(this);
        }
        return _voiceChangeDao;
      }
    }
  }

  /**
   * Room calls this to build the tracker that tells observers when tables change. Every name in
   * the list must match a real table or view name exactly. A table left off the list never
   * triggers invalidation, so queries that observe it would not refresh after a write.
   */
  @Override
  protected androidx.room.InvalidationTracker createInvalidationTracker() {
    // An empty shadow-table map means no table here is treated as an alias for another table when
    // changes are reported.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    // No view-to-table mapping is supplied, so names such as SpecialFilterView are tracked only by
    // the exact name given in the list below.
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new androidx.room.InvalidationTracker(this, _shadowTablesMap, _viewTables, "stickerHistory","Project","ProjectTrim","SoundInfo","StickerInfo","soundHistory","SpecialFilterView","SpecialFilterGroupView","BeautySkinView","StickerCategoryIndex","StickerCategoryV2View","StickerV2View","FeatureSoundCategoryInfo","SoundCategoryInfo","SoundView","FeatureSfxCategoryInfo","SfxCategoryInfo","SfxView","sfxHistory","SfxInfo","AudioTakeHistory","TemplateCategory","TemplateView","TemplateInfo","Banner","Splash","SplashInfo","ExpressionView","ExpressionCategory","TemplateCategoryIndex","SampleTemplateInfo","SampleProjectHistory","ExtractSoundInfo","gallerySticker","BridgeCategory","BridgeView","bridgeHistory","BridgeInfo","TemplateMeta","LocalPushData","TemplateTag","FontHistory","FontFavorite","StyleInfo","ProjectStyleInfo","ColorInfo","TextStickerInfo","EffectStickerInfo","StickerStickerInfo","MotionStickerInfo","TransitionStickerInfo","TextPresetStickerInfo","BackgroundImageCategory","BackgroundImage","BackgroundImportedImage","StickerFavorite","TextFavorite","FilterFavorite","SoundFavorite","BridgeFavorite","EffectFavorite","SfxFavorite","StorePackageView","StorePackageInfo","FilterHistory","StickerItemFavorite","TextItemFavorite","BridgeItemFavorite","EffectItemFavorite","FilterItemFavorite","SfxItemFavorite","SoundItemFavorite","StoreStickerLinkInfo","StoreTextLinkInfo","StoreEffectLinkInfo","StoreFilterLinkInfo","StoreBridgeLinkInfo","StoreSoundLinkInfo","StoreSfxLinkInfo","ProjectCover","CoverTemplateView","CoverTemplateCategoryIndex","CoverTemplateCategory","CoverTemplateInfo","TagPosition","EffectAdjustInfo","VoiceChangeResponse");
  }
}
