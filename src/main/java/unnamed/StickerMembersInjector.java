package unnamed;

import com.quavetia.stuckyi.data.api.StickerAdminApi;

import dagger.MembersInjector;

/**
 * Both setters take StickerAdminApi. The two fields are told apart only by which setter is called.
 */
public final class StickerMembersInjector implements MembersInjector<AdminRepository> {
  public static void injectPrimaryAdminApi(AdminRepository instance,
      StickerAdminApi primaryAdminApi) {
    instance.primaryAdminApi = primaryAdminApi;
  }

  public static void injectSecondaryAdminApi(AdminRepository instance,
      StickerAdminApi secondaryAdminApi) {
    instance.secondaryAdminApi = secondaryAdminApi;
  }
}
