/*
 * Keeps the claim in progress: its ClaimDetails, spin-photo bytes keyed by shot index, and photo
 * files in a claim-data folder under external app storage. Each setter persists the details at
 * once through save(), which restore() reads back after a restart. Loading and writing spin
 * photos, deleting files, uploading, polling and posting the decision run on one background
 * thread, one after another in submission order, and results reach listeners as EventBus events.
 * The usual sequence is startNewClaim, the setters, sendClaim, status checks until FINISHED, then
 * sendDecision.
 */
package de.britero.easyclaim;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.SparseArray;

import de.britero.easyclaim.alarm.AlarmUtil;
import de.britero.easyclaim.backend.Backend;
import de.britero.easyclaim.backend.TransactionDecision;
import de.britero.easyclaim.backend.TransactionInfo;
import de.britero.easyclaim.backend.TransactionState;
import de.britero.easyclaim.backend.UploadParams;
import de.britero.easyclaim.backend.UploadPictures;
import de.britero.easyclaim.gcm.GcmHelper;
import de.greenrobot.MyLog;
import de.greenrobot.event.EventBus;
import de.greenrobot.event.util.AsyncExecutor;
import de.greenrobot.utils.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class ClaimManager {

	private final Context context;
	private final SharedPreferences tempStorage;
	/**
	 * Keyed by shot index 0 to SHOTS_AMOUNT-1, possibly with gaps; the loader, startNewClaim and
	 * setSpinShots replace the whole array rather than editing it.
	 */
	private SparseArray<byte[]> spinShots = new SparseArray<>(EasyClaimConstants.SHOTS_AMOUNT);
	private ClaimDetails claimDetails;
	private final Backend backend;

	private final AsyncExecutor executor;

	/**
	 * Null when external storage is unavailable or the folder can't be created; spin-photo loading
	 * and saving and the report file are skipped then.
	 */
	private File claimDir;
	private GcmHelper gcmHelper;

	public ClaimManager(Context context, Backend backend, SharedPreferences tempStorage, GcmHelper gcmHelper) {
		claimDetails = new ClaimDetails();
		this.context = context;
		this.backend = backend;
		this.tempStorage = tempStorage;
		this.gcmHelper = gcmHelper;


		// A single worker thread keeps background tasks in order, e.g. a queued picture write runs
		// before a later startNewClaim deletes the files.
		this.executor = AsyncExecutor.builder().threadPool(Executors.newSingleThreadExecutor()).build();

		File externalDir = context.getExternalFilesDir(null);
		if (externalDir!=null) {
			claimDir = new File(externalDir, "claim-data");
			// An existing folder is reused; if it is missing and mkdirs fails, file storage is off
			// for this instance.
			if (!claimDir.isDirectory() && !claimDir.mkdirs()) {
				claimDir = null;
			}
		}

		if (isClaimDirAvailable()) {
			executor.execute(new AsyncExecutor.RunnableEx() {
				@Override
				public void run() throws Exception {
					loadSpinPhotoFromFiles();
				}
			});
		}

	}

	public void save() {
		JSONObject json;
		try {
			json = claimDetails.toJson();
		} catch (JSONException e) {
			MyLog.e("Can't create json from claim data", e);
			return;
		}
		// apply() writes in the background; on a JSON failure the previously stored claim stays as
		// it was.
		tempStorage.edit().putString(EasyClaimConstants.PREF_CLAIM_DATA, json.toString()).apply();
	}

	/**
	 * Returns true only when a stored string exists and parses; fromJson merges it into the
	 * current ClaimDetails.
	 */
	public boolean restore() {
		String raw = tempStorage.getString(EasyClaimConstants.PREF_CLAIM_DATA, null);
		if (raw!=null) {
			try {
				JSONObject json = new JSONObject(raw);
				claimDetails.fromJson(json);
				return true;
			} catch (JSONException e) {
				MyLog.e("Can't restore claim json from json", e);
			}
		}
		return false;
	}

	private void loadSpinPhotoFromFiles() {
		// Filled separately and swapped in with one assignment; unreadable files are logged and
		// left out, and the event is posted even if nothing was found.
		SparseArray<byte[]> result = new SparseArray<>();
		for (int i=0;i< EasyClaimConstants.SHOTS_AMOUNT;i++) {
			File file = new File(claimDir, spinPhotoName(i));
			if (file.exists()) {
				try {
					result.put(i, FileUtils.readAllBytes(file));
				} catch (IOException e) {
					MyLog.e("Can't read spin photo with index "+i+". Skip it.", e);
				}
			}
		}
		this.spinShots = result;
		EventBus.getDefault().post(new Events.NewSpinPhotoAvailableEvent());
	}

	public void startNewClaim() {
		// commit() wipes every key in tempStorage synchronously, not only the claim data.
		tempStorage.edit().clear().commit();
		spinShots = new SparseArray<>(EasyClaimConstants.SHOTS_AMOUNT);
		claimDetails = new ClaimDetails();
		// Deletion is queued behind pending tasks; ClaimResetEvent follows once the folder's
		// direct entries are deleted.
		executor.execute(new AsyncExecutor.RunnableEx() {
			@Override
			public void run() throws Exception {
				removeAllFiles();
				EventBus.getDefault().post(new Events.ClaimResetEvent());
			}
		});
	}

	private void removeAllFiles() {
		if (claimDir!=null && claimDir.exists()) {
			for (File f : claimDir.listFiles()) {
				f.delete();
			}
		}
	}

	public void sendClaim() {
		// Captured locally so the id and send date from this upload land on the claim that was
		// sent, even if startNewClaim swaps in a new one meanwhile.
		final ClaimDetails claimDetails = this.claimDetails;

		final UploadParams uploadParams = new UploadParams();
		uploadParams.setClaimNumber(claimDetails.getClaimNumber());
		uploadParams.setVinNumber(claimDetails.getVin());
		uploadParams.setEmail(claimDetails.getEmail());
		uploadParams.setMileage(claimDetails.getMileage());
		uploadParams.setNotificationToken(gcmHelper.getRegistrationId());
		executor.execute(new AsyncExecutor.RunnableEx() {
			@Override
			public void run() throws Exception {
				UploadPictures uploadPictures = new UploadPictures();
				// damage photos
				for (int i=1;i<=3;i++) {
					// Damage photos use ids 1 to 3 (Photo_1.jpg to Photo_3.jpg); missing or
					// unopenable ones are skipped, so fewer than three may be sent.
					File photoFile = getPhotoFile(i);
					byte[] data = resizeAndCompressPhoto(photoFile);
					if (data!=null) {
						uploadPictures.getPictures().add(data);
					}
				}

				// spin photos
				for (int i = 0; i< spinShots.size(); i++) {
					final int key = spinShots.keyAt(i);
					uploadPictures.getSpinPicture().put(key, spinShots.get(key));
				}

				// If the upload throws, no id is set, nothing is saved and no ClaimSentEvent is
				// posted.
				final String transactionId = backend.uploadData(uploadParams, uploadPictures);

				claimDetails.setTransactionId(transactionId);
				claimDetails.setSendDate(new Date());
				save();

				// Sticky, so MainActivity gets it on its next start when it is stopped now.
				EventBus.getDefault().postSticky(new Events.ClaimSentEvent());
			}
		});
	}

	private byte[] resizeAndCompressPhoto(File photoFile) {
		byte[] data = null;
		if (photoFile.exists()) {
			try {
				// MAX_SIZE_IMAGE (1280) is passed as both size bounds, then the bitmap is
				// JPEG-encoded with COMPRESSION_FACTOR (70); null comes back if the file is absent
				// or can't be opened.
				Bitmap bitmap = BitmapUtils.decodeBitmapFileScaled(photoFile.getAbsolutePath(), EasyClaimConstants.MAX_SIZE_IMAGE, EasyClaimConstants.MAX_SIZE_IMAGE);
				data = BitmapUtils.compressAsJpegBytes(bitmap, EasyClaimConstants.COMPRESSION_FACTOR);
			} catch (FileNotFoundException e) {
				MyLog.e("Can't resize photo", e);
			}
		}
		return data;
	}

	public void checkTransactionStatusWithBackendAsync() {
		final ClaimDetails claimDetails = this.claimDetails;
		if (claimDetails.getTransactionId()==null) {
			return;
		}

		executor.execute(new AsyncExecutor.RunnableEx() {
			@Override
			public void run() throws Exception {
				// Fetched again until the stored transaction info is FINISHED.
				if (claimDetails.getTransactionInfo()==null || claimDetails.getTransactionInfo().getState()!=TransactionState.FINISHED) {
					MyLog.d("Checking transaction status with backend...");
					TransactionInfo info=null;
					try {
						info = backend.getTransactionInfo(claimDetails.getTransactionId());
						// A null reply throws here and ends in the catch with info still null.
						// Once FINISHED info is stored, later checks skip the fetch, so the
						// notification normally goes out once.
						if(info.getState().equals(TransactionState.FINISHED))
							 AlarmUtil.sendNotification(context, "");
						claimDetails.setTransactionInfo(info);
						try {
							// A failure writing report.pdf is only logged, so the new info is
							// still saved.
							getReportFile();
						} catch (Exception e) {
							MyLog.e("Can't create report file from data", e);
						}
						save();

					} catch (Exception e) {

						e.printStackTrace();
						MyLog.d("Result is null, estimation in progress.");
					}
					// Posted in both outcomes; a null info tells listeners the estimate is not
					// ready or the request failed.
					EventBus.getDefault().post(new Events.TransactionInfoEvent(info));
				} else {
					MyLog.d("Checking transaction status with backend not necessary. Aborting.");
				}
			}
		});
	}

	public File getReportFile() throws IOException {
		TransactionInfo info = claimDetails.getTransactionInfo();
		// Example: info with empty report bytes returns null; with bytes present,
		// claim-data/report.pdf is written once and later calls return the existing file without
		// rewriting it.
		if (info==null || info.getReportContent()==null || info.getReportContent().length<=0 || claimDir==null) {
			return null;
		}
		File reportFile = new File(claimDir, EasyClaimConstants.REPORT_FILENAME);
		if (!reportFile.exists()) {
			FileUtils.writeBytes(reportFile, info.getReportContent());
		}
		return reportFile;
	}

    public boolean isStatusShouldBeChecked() {
        // True only for a sent claim (non-empty id) whose info is missing or not yet FINISHED.
        return claimDetails.getTransactionId()!=null &&
			claimDetails.getTransactionId().length()>0 &&
				(claimDetails.getTransactionInfo()==null
						||
                claimDetails.getTransactionInfo().getState()!= TransactionState.FINISHED);
    }

    public void sendDecision(final TransactionDecision decision) {
        final ClaimDetails claimDetails = this.claimDetails;
        executor.execute(new AsyncExecutor.RunnableEx() {
            @Override
            public void run() throws Exception {
                try {
                    // Every path posts a DecisionReplyEvent: the backend's result, false without
                    // an id, or false with the thrown exception attached; the decision is kept and
                    // saved only on success.
                    if (claimDetails.getTransactionId()!=null) {
                        boolean success = backend.postTransactionDecision(claimDetails.getTransactionId(), decision);
                        if (success) {
                            claimDetails.setUserDecision(decision);
                            save();
                        }
                        EventBus.getDefault().post(new Events.DecisionReplyEvent(decision, success, null));
                    } else {
						EventBus.getDefault().post(new Events.DecisionReplyEvent(decision, false, null));
					}
                } catch (Exception e) {
                    EventBus.getDefault().post(new Events.DecisionReplyEvent(decision, false, e));
                }
            }
        });
    }

    // -------------------------- DELEGATES --------------------------
	public void setEmail(String email) {
		claimDetails.setEmail(email);
		save();
	}

	public void setMileage(Integer mileage) {
		claimDetails.setMileage(mileage);
		save();
	}

	public void setClaimNumber(String claimNumber) {
		claimDetails.setClaimNumber(claimNumber);
		save();
	}

	public void setVin(String vin) {
		claimDetails.setVin(vin);
		save();
	}

	public void setSpinShots(final SparseArray<byte[]> spinShots) {
		// Set at once, so a startNewClaim called before the task runs is not undone by it.
		this.spinShots = spinShots;
		executor.execute(new AsyncExecutor.RunnableEx() {
			@Override
			public void run() throws Exception {
				EventBus.getDefault().post(new Events.NewSpinPhotoAvailableEvent());
				// The event is posted before writing; only indices present are written, and files
				// from an earlier set at other indices are not removed here.
				if (isClaimDirAvailable()) {
					saveAllPictures(spinShots);
				}
			}
		});
	}

	private void saveAllPictures(SparseArray<byte[]> spinShots) throws IOException {
		for (int i=0; i<EasyClaimConstants.SHOTS_AMOUNT; i++) {
			// Index i goes to SpinPhoto_i.jpg, the name loadSpinPhotoFromFiles reads back; an
			// IOException stops the remaining writes.
			byte[] data = spinShots.get(i);
			if (data!=null) {
				File out = new File(claimDir, spinPhotoName(i));
				FileUtils.writeBytes(out, data);
			}
		}
	}

    public List<byte[]> getSpinShotsAsList() {
        List<byte[]> result;
        if (spinShots!=null && spinShots.size()>0) {
            result = new ArrayList<>(spinShots.size());
            // Example: shots at indices 0, 2 and 5 give a three-item list in that order; with no
            // shots an immutable empty list is returned.
            for (int i=0; i<EasyClaimConstants.SHOTS_AMOUNT; i++) {
                byte[] data = spinShots.get(i);
                if (data!=null) {
                    result.add(data);
                }
            }
        } else {
            result = Collections.emptyList();
        }
        return result;
    }

    public File getClaimDir() {
        return claimDir;
    }

    public boolean isClaimDirAvailable() {
        return claimDir!=null;
    }

    private String thumbFileName(int dmgid) {
        // dmgid 2 gives Photo_2thumb.png here and Photo_2.jpg from imageFileName.
        return "Photo_" + dmgid + "thumb.png";
    }

    private String imageFileName(int dmgid) {
        return "Photo_" + dmgid + ".jpg";
    }

    private String spinPhotoName(int index) {
        return "SpinPhoto_" + index + ".jpg";
    }

    public File getPhotoFile(int dmgid) {
        return new File(claimDir, imageFileName(dmgid));
    }

    public File getPhotoThumbFile(int dmgid) {
        return new File(claimDir, thumbFileName(dmgid));
    }

    public ClaimDetails getClaimDetails() {
        return claimDetails;
    }

    public boolean hasSpinPhoto() {
		return spinShots!=null && spinShots.size()>0;
	}

	public void started() {
		if (!claimDetails.isStarted()) {
			claimDetails.setStarted(true);
			save();
		}
	}

	public SharedPreferences getTempStorage() {
		return tempStorage;
	}

	public void setBankData(String bankAccountHolder, String bankAccountNumber, String bankCode, String iban) {
		// Bank fields are not part of toJson, so this save() does not persist them; they exist
		// only in this ClaimDetails.
		claimDetails.setBankAccountHolder(bankAccountHolder);
		claimDetails.setBankAccountNumber(bankAccountNumber);
		claimDetails.setBankCode(bankCode);
		claimDetails.setIban(iban);
		save();
	}



}
