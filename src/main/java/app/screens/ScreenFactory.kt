/*
 * Turns a screen name string into a newly built screen object. Each call to createScreen runs one
 * when expression and constructs a fresh instance, so callers never share a screen through this
 * factory. Names match by exact, case-sensitive string equality. A name with no branch, including
 * the empty string, falls through to a plain BaseScreen rather than failing. Most keys are string
 * literals. Two keys are TAG constants read from the screen classes themselves, so those keys can
 * change without any edit here.
 */
package app.screens

import app.rendavan.RendaVanChatScreen
import app.login.ActivationScreen
import app.login.EmployerSearchViewController
import app.login.LoginScreen
import app.screens2.BaseScreen
import app.screens2.CreditCardScreen
import app.screens2.PaypalPriceScreen
import app.screens2.RefreshingScreen
import waitingroom.WaitingRoomFragment

/**
 * The factory has no fields or other state, so any instance returns the same kind of screen for
 * the same name. It can be created wherever it is needed without setup or a required order of
 * calls.
 */
class ScreenFactory {

    /**
     * The return type is BaseScreen, so every branch must construct a BaseScreen subtype; a class
     * outside that hierarchy will not compile here. Key names often do not match the class they
     * produce. For example, "SettingsLandingViewController" yields DemoModeScreen and
     * "VideoRoomViewController" yields VideoVisitScreen2. Check the branch itself rather than the
     * name before you rely on a mapping.
     */
    fun createScreen(name: String): BaseScreen {
        // A when expression picks the first branch whose key equals the name. If a key appears
        // twice, or a TAG constant equals an earlier literal, the later branch can never be
        // reached. New screens need a branch above the else.
        return when(name) {
            "DoctorsListViewController" -> { DoctorsListScreen() }
            "MyGardafenViewController" -> { TopCardScreen() }
            "HealthAssistantViewController" -> { RendaVanChatScreen() }
            "ConsultationContactInfo" -> { EmailNotificationScreen() }
            "TemplatedListViewController" -> { TemplatedListViewController() }

            "SettingsLandingViewController" -> { DemoModeScreen() }
            "ListViewController" -> { TableScreen() }
            "CareTeamProfileDetailController" -> { CareTeamProfileDetailController() }
            "CareTeamMembersListController" -> { CareTeamMembersListController() }

            "MedicalHistoryViewController" -> { MedicationAllergyScreen() }

            //Upcoming visits
            "UpcomingConsultViewController" -> { VideoVisitScreen() }

            // Message center
            "MessageCenterListViewController" -> { MessageCenterFragment() }
            "MessageCenterReplyViewController" -> { LegacyMessageCenterFragment() }
            "MessageCenterDetailViewController" -> { ConsultDetailScreen() }

            "ConsultationListViewController" -> { ConsultationListScreen() }
            "ConsultationDetailViewController" -> { ConsultDetailsScreen() }
            "CaseDetailsViewController" -> { TimelineScreen() }
            "HaveCodeViewController" -> { ActivationScreen() }
            "ChatViewController" -> { ChatScreen() }
            "PaymentScreenViewController" -> { PaypalPriceScreen() }
            "CreditCardController" -> { CreditCardScreen() }
            "MessageRoomViewController" -> { MessageRoomScreen() }
            "VideoRoomViewController" -> { VideoVisitScreen2() }
            "QuickBloxViewController" -> { QuickbloxChatScreen() }
            "ConsultationDermIntakeViewController" -> { AddTreatmentScreen() }
            "MenuViewController" -> { ActionMenuScreen() }
            "BhIntakeViewController" -> { LastCompletedDateScreen() }
            "ConsultationSuccessViewController" -> { ConsultStartScreen() }
            "PhotoModalViewController" -> { PhotoUploadController() }
            "SearchMedicationViewController" -> { SearchMedicationViewController() }
            "AddMedicationViewController" -> { MedicationAddHandler() }
            "SearchAllergyViewController" -> { SearchAllergyViewController() }
            "AddAllergyViewController" -> { AllergyEntryScreen() }
            "ConsultationBhScheduleViewController" -> { AppointmentTimesController() }
            "ConsultationConfirmationViewController" -> { ConsultationConfirmationViewController() }
            "ConsultationScheduleViewController" -> { RequestDateScreen() }
            "AccountBillingEditViewController" -> { CardDetailsScreen() }
            "PharmacyListViewController" -> { PharmacyListScreen() }
            "PharmacyDetailViewController" -> { PharmacyDetailScreen() }
            "NewPharmacyViewController" -> { PhoneEntryScreen() }
            "MapViewController" -> { PharmacyMapHandler() }
            "SearchTreatmentViewController" -> { TreatmentEditScreen() }
            "AddTreatmentViewController" -> { TreatmentFormHandler() }
            "ConsultationImagesPcp" -> { ConsultPcpScreen() }
            "PharmacyMapViewController" -> { PharmacyMapScreen2() }
            "PharmacyMapTemplatedViewController" -> { PharmacyMapScreen() }
            "ManualPharmacyViewController" -> { PharmacyScreen() }
            "PharmacyMapDetailViewController" -> { PharmacySelectScreen() }

            "FilesListViewController" -> { FilesListController() }
            "DetailViewController" -> { DetailScreen() }
            "ImageUploadInfoViewController" -> { ImageUploadController() }
            "ImagesListViewController" -> { ImagesListViewController() }
            "AccountContactPreferencesViewController" -> { NotificationSettingsScreen() }
            "LocationNotificationsViewController" -> { LocationAlertsScreen() }
            "HelpCenterSettingsViewController" -> { HelpCenterSettingsViewController() }
            "SectionedListViewController" -> { SectionTableScreen() }
            // The key is whatever string BlockingViewController.TAG holds. If that constant is
            // renamed or changed, the name that callers pass must change with it, or they silently
            // get the BaseScreen fallback.
            BlockingViewController.TAG -> { BlockingViewController() }
            // BiometricsViewController.TAG has the same dependency as the key above. This branch
            // is separate from "PinTouchIDSettingsViewController", which builds
            // BiometricSwitchScreen.
            BiometricsViewController.TAG -> { BiometricsViewController() }
            "PinTouchIDSettingsViewController" -> { BiometricSwitchScreen() }
            "SwitchServerViewController" -> { ServerSwitchHandler() }
            "AccountEmergencyContactEditViewController" -> { RefreshScreen() }
            "AccountInvoicesListViewController" -> { InvoiceListScreen() }
            "CustomerServiceCategoryViewController" -> { CategorySelectionScreen() }
            "AccountProfileEditViewController" -> { ContactInfoScreen() }
            "AccountSecurityEditViewController" -> { PasswordScreen() }

            // Refresh screen
            "AllSetViewController" -> { RefreshingScreen() }

            // Permissions
            "PermissionsViewController" -> { ServiceRequestController() }

            // Auth flow
            "LoginViewController" -> { LoginScreen() }
            "ActivationAccountViewController" -> { SignUpScreen() }

            "NewProviderListViewController" -> { ProviderFilterScreen() }
            "ProviderListViewController" -> { ProviderListScreen() }
            "FilterViewController" -> { FilterViewController() }
            "ConsultSearchViewController" -> { ConsultSearchViewController() }
            "KinsaViewController" -> { KinsaDataScreen() }
            "AuthorizedConsentersListViewController" -> { AuthorizedConsenterListScreen() }
            "AuthorizedConsenterEditViewController" -> { NonMemberScreen() }
            "AuthorizedConsenterNewViewController" -> { NewConsenterScreen() }
            "DoctorDetailViewController" -> { DoctorDetailsHandler() }
            "DoctorsListEHRViewController" -> { DoctorSelectScreen() }
            "DoctorEditViewController" -> { ProviderEditScreen() }
            "DoctorNewViewController" -> { DelegateSubmitScreen() }
            "WaitingRoomViewController" -> { WaitingRoomFragment() }
            "PharmacySearchViewController" -> { PharmacySearchViewController() }
            "PharmacySearchV2ViewController" -> { PharmacySearchV2ViewController() }
            "EmployerSearchViewController" -> { EmployerSearchViewController() }

            else -> { BaseScreen() }
        }
    }
}
