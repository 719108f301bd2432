/*
 * Members injector for AdminRepository that writes two StickerAdminApi instances into its
 * primaryAdminApi and secondaryAdminApi fields. Both providers have the same type, so only
 * argument position pairs each provider with its field, and swapping them at create would compile
 * and swap the fields.
 */
package unnamed;

import javax.inject.Provider;

import com.quavetia.stuckyi.data.api.StickerAdminApi;

import dagger.MembersInjector;

public final class AdminRepositoryMembersInjector implements MembersInjector<AdminRepository> {
  private final Provider<StickerAdminApi> primaryAdminApiProvider;
  private final Provider<StickerAdminApi> secondaryAdminApiProvider;

  public AdminRepositoryMembersInjector(Provider<StickerAdminApi> primaryAdminApiProvider, Provider<StickerAdminApi> secondaryAdminApiProvider) {
    this.primaryAdminApiProvider = primaryAdminApiProvider;
    this.secondaryAdminApiProvider = secondaryAdminApiProvider;
  }

  @Override
  public void injectMembers(AdminRepository instance) {
    injectPrimaryAdminApi(instance, primaryAdminApiProvider.get());
    injectSecondaryAdminApi(instance, secondaryAdminApiProvider.get());
  }

  public static AdminRepositoryMembersInjector create(Provider<StickerAdminApi> primaryAdminApiProvider, Provider<StickerAdminApi> secondaryAdminApiProvider) {
    return new AdminRepositoryMembersInjector(primaryAdminApiProvider, secondaryAdminApiProvider);
  }

  /**
   * Static so that a component can inject without building an injector. This requires the target
   * field to be visible from this package.
   */
  public static void injectPrimaryAdminApi(AdminRepository instance,
      StickerAdminApi primaryAdminApi) {
    instance.primaryAdminApi = primaryAdminApi;
  }

  public static void injectSecondaryAdminApi(AdminRepository instance,
      StickerAdminApi secondaryAdminApi) {
    instance.secondaryAdminApi = secondaryAdminApi;
  }
}
