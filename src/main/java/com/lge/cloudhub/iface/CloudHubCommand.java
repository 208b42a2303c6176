/*
 * Defines an intent-based request and response protocol. Action holds the two intent actions,
 * Param holds the extra keys for each command, and each Command constant writes its own extras. A
 * caller passes an account id, a package name, a request code and positional params to
 * Command.request, which builds an explicit REQUEST intent, writes the common extras and then lets
 * the constant's hook add the rest. The answering side uses Command.response, which sends a
 * RESPONSE intent to the caller's package with an error code before the hook runs. A receiver
 * turns the command extra back into a constant with Command.get and reads values through the
 * static getters, which fall back to -1, false or null.
 */
package com.lge.cloudhub.iface;

import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class CloudHubCommand {
	/**
	 * REQUEST is the action of every intent built by Command.request, and RESPONSE is the action
	 * of every intent built by Command.response.
	 */
	public class Action {
		public static final String REQUEST = "com.lge.cloudhub.action.REQUEST";
		public static final String RESPONSE = "com.lge.cloudhub.action.RESPONSE";
	}
	
	/**
	 * Each group lists the extra keys for one command. Many key strings repeat across groups:
	 * "content.list", "file.uri", "destin.folder" and "local.file" each appear in several. A
	 * receiver must therefore pick the group from the command extra, not from which keys are
	 * present.
	 */
	public class Param {
		public class Common {
			/**
			 * Command.request writes these four keys on every request before any command-specific
			 * extras, so they are present even when the hook adds nothing.
			 */
			public class Request {
				public static final String COMMAND = "command";
				public static final String ACCOUNT_ID = "account.id";
				public static final String PACKAGE_NAME = "package.name";
				public static final String REQUEST_CODE = "request.code";
            }
			/**
			 * These carry the same values as the request keys plus ERROR_CODE. ERROR_CODE holds an
			 * int, and the CloudHubError enum defines int codes in that form.
			 */
			public class Response {
				public static final String COMMAND = "command";
				public static final String ACCOUNT_ID = "account.id";
				public static final String PACKAGE_NAME = "package.name";
				public static final String REQUEST_CODE = "request.code";
				public static final String ERROR_CODE = "error.code";
			}
		}
		
		public class Setting {
			/**
			 * SETTING.request fills both keys from String params: param[0] is the name and
			 * param[1] is the value.
			 */
			public class Request {
				public static final String NAME = "name";
				public static final String VALUE = "value";
			}
			/**
			 * SETTING.response adds nothing, so a reply carries only the common extras.
			 */
			public class Response {
				
			}
		}
		
		/**
		 * The request carries an Integer content type from param[0]. The response carries a
		 * Boolean flag from param[0], read back with getBoolean, which gives false when the flag
		 * is absent.
		 */
		public class Refresh {
			public class Request {
				public static final String CONTENT_TYPE = "content.type";
			}
			public class Response {
				public static final String HAS_CHANGES = "has.changes";
			}
		}
		
		/**
		 * Both directions carry an ArrayList of Parcelable under the same key string, written with
		 * putParcelableArrayListExtra and read back with getList.
		 */
		public class Download {
			public class Request {
				public static final String CONTENT_LIST = "content.list";
			}
			public class Response {
				public static final String CONTENT_LIST = "content.list";
			}
		}
		
		/**
		 * The request needs the content list at param[0] and an Integer kind at param[1]. The
		 * reply returns a list under the same "content.list" string.
		 */
		public class ThumbnailRequest {
			public class Request {
				public static final String KIND = "kind";
				public static final String CONTENT_LIST = "content.list";
			}
			public class Response {
				public static final String CONTENT_LIST = "content.list";
			}
		}
		
		/**
		 * This group has only response keys: a Uri under CONTENT_URI and a String path under
		 * THUMBNAIL_PATH, taken from param[0] and param[1].
		 */
		public class ThumbnailReceive {
			public class Response {
				public static final String CONTENT_URI = "content.uri";
				public static final String THUMBNAIL_PATH = "thumbnail.path";
			} 
		}
		
		/**
		 * The request holds a Parcelable list of folders, and the reply holds a Parcelable list of
		 * share links, both read with getList.
		 */
		public class FolderShare {
			public class Request {
				public static final String FOLDER_LIST = "folder.list";
			}
			public class Response {
				public static final String SHARELINK_LIST = "sharelink.list";
			}
		}
		
		/**
		 * The request holds the parent folder Uri (param[0]) and a String name (param[1]). The
		 * reply holds one Uri, read with getUri.
		 */
		public class FolderCreate {
			public class Request {
				public static final String PARENT_FOLDER = "parent.folder";
				public static final String FOLDER_NAME = "folder.name";
			}
			public class Response {
				public static final String CREATED_FOLDER = "created.folder";
			}
		}
		
		public class FolderDelete {
			public class Request {
				public static final String FOLDER_URI = "folder.uri";
			}
			public class Response {
				public static final String DELETED_FOLDER = "deleted.folder";
			}
		}
		
		public class FolderRename {
			public class Request {
				public static final String FOLDER_URI = "folder.uri";
				public static final String FOLDER_NAME = "folder.name";
			}
			public class Response {
				public static final String RENAMED_FOLDER = "renamed.folder";
			}
		}
		
		/**
		 * FolderCopy and FolderMove use identical key strings. Each takes the source Uri at
		 * param[0] and the destination Uri at param[1], and each replies with one Uri under
		 * "created.folder".
		 */
		public class FolderCopy {
			public class Request {
				public static final String FOLDER_URI = "folder.uri";
				public static final String DESTIN_FOLDER = "destin.folder";
			}
			public class Response {
				public static final String CREATED_FOLDER = "created.folder";
			}
		}
		
		public class FolderMove {
			public class Request {
				public static final String FOLDER_URI = "folder.uri";
				public static final String DESTIN_FOLDER = "destin.folder";
			}
			public class Response {
				public static final String CREATED_FOLDER = "created.folder";
			}
		}
		
		/**
		 * The file groups mirror the folder groups, but list-based commands take an ArrayList of
		 * Parcelable instead of a single Uri. Rename is the exception and keeps a single Uri plus
		 * a String name.
		 */
		public class FileShare {
			public class Request {
				public static final String FILE_LIST = "file.list";
			}
			public class Response {
				public static final String SHARELINK_LIST = "sharelink.list";
			}
		}
		
		public class FileDelete {
			public class Request {
				public static final String FILE_LIST = "file.list";
			}
			public class Response {
				public static final String DELETED_FILES = "deleted.files";
			}
		}
		
		public class FileRename {
			public class Request {
				public static final String FILE_URI = "file.uri";
				public static final String FILE_NAME = "file.name";
			}
			public class Response {
				public static final String RENAMED_FILE = "renamed.file";
			}
		}
		
		/**
		 * FileCopy and FileMove share every key string. The request puts the list at param[0] and
		 * the destination Uri at param[1]; the reply puts a list at param[0].
		 */
		public class FileCopy {
			public class Request {
				public static final String FILE_LIST = "file.list";
				public static final String DESTIN_FOLDER = "destin.folder";
			}
			public class Response {
				public static final String CREATED_FILES = "created.files";
			}
		}
		
		public class FileMove {
			public class Request {
				public static final String FILE_LIST = "file.list";
				public static final String DESTIN_FOLDER = "destin.folder";
			}
			public class Response {
				public static final String CREATED_FILES = "created.files";
			}
		}
		
		/**
		 * POST_START sends the local file Uri and the destination folder Uri. Its reply echoes the
		 * local file Uri under the same "local.file" string.
		 */
		public class PostStart {
			public class Request {
				public static final String LOCAL_FILE = "local.file";
				public static final String DESTIN_FOLDER = "destin.folder";
			}
			public class Response {
				public static final String LOCAL_FILE = "local.file";
			}
		}
		
		/**
		 * The keys are declared in the order PERCENT, SENT, TOTAL, but POST_UPDATE reads its
		 * params positionally as Uri, sent, total, percent. Callers must follow the hook's order,
		 * not the order of these constants.
		 */
		public class PostUpdate {
			public class Response {
				public static final String LOCAL_FILE = "local.file";
				public static final String PERCENT = "percent";
				public static final String SENT = "sent";
				public static final String TOTAL = "total";
			}
		}
		
		public class PostComplete {
			public class Response {
				public static final String LOCAL_FILE = "local.file";
				public static final String CREATED_FILE = "created.file";
			}
		}
		
		/**
		 * Request and response both use the string "local.file", so either constant reads the same
		 * extra.
		 */
		public class PostCancel {
			public class Request {
				public static final String LOCAL_FILE = "local.file";
			}
			public class Response {
				public static final String LOCAL_FILE = "local.file";
			}
		}
		
		public class UploadStart {
			public class Request {
				public static final String FILE_URI = "file.uri";
				public static final String DESTIN_FOLDER = "destin.folder";
			}
		}
		
		public class UploadCancel {
			public class Request {
				public static final String FILE_URI = "file.uri";
			}
			public class Response {
				public static final String FILE_URI = "file.uri";
			}
		}
		
		public class UploadStarted {
			public class Response {
				public static final String FILE_URI = "file.uri";
			}
		}
		
		/**
		 * UPLOAD_UPDATED writes all three keys. UPLOAD_COMPLETED and UPLOAD_CANCELED also write
		 * this group's FILE_URI, so changing that string changes three responses.
		 */
		public class UploadUpdate {
			public class Response {
				public static final String FILE_URI = "file.uri";
				public static final String SENT_SIZE = "sent.size";
				public static final String TOTAL_SIZE = "total.size";
			}
		}
		
		public class UploadComplete {
			public class Response {

			}
		}
		
		public class SyncStart {
			
		}
		
		/**
		 * SYNC_UPDATE fills these from three Integer params in the order content type, inserted
		 * count, deleted count.
		 */
		public class SyncUpdate {
			public class Response {
				public static final String CONTENT_TYPE = "content.type";
				public static final String INSERTED_COUNT = "inserted.count";
				public static final String DELETED_COUNT = "deleted.count";
			}
		}
		
		public class SyncComplete {
			
		}
		
		/**
		 * The request holds one Uri. The reply holds four String URLs in the positional order
		 * streaming, thumbnail, download, caption.
		 */
		public class ContentUrl {
			public class Request {
				public static final String CONTENT_URI = "content.uri"; 
			}
			public class Response {
				public static final String STREAMING_URL = "streaming.url";
				public static final String THUMBNAIL_URL = "thumbnail.url";
				public static final String DOWNLOAD_URL = "download.url";
				public static final String CAPTION_URL = "caption.url";	
			}
		}
		
		
		public class FileUpload {
			public class Request {
				public static final String FILE_LIST_URI = "filelist.uri";
				public static final String FOLDER_URI = "folder.uri";
            }
			public class Response {
				public static final String _ID = "upload.id";
			}			
		}
		
		public class FILE_UPLOAD_PROGRESS {
			public class Request {
				public static final String _ID = "upload.id";
            }
			public class Response {
				public static final String _ID = "upload.id";
				public static final String PERCENTAGE = "upload.percentage";
			}			
		}
		
		public class FILE_UPLOAD_COMPLETED {
				public class Request {
            }
			public class Response {
				public static final String _ID = "upload.id";
				public static final String RESULT = "upload.result";
			}			
		}
		
		public class FileUploadCancel {
			public class Request {
				public static final String CANCEL_ALL = "uploadcancel.all";
				public static final String ACCOUNT_ID = "account.id";
				public static final String CANCEL_ID = "uploadcancel.id";
            }
			public class Response {
				public static final String _ID = "upload.id";
            }			
		}
		
		public class FileUploadDelete {
			public class Request {
				public static final String DELETE_ALL = "delete.all";
				public static final String DELETE_LIST = "delete.list";
            }
			public class Response {
				public static final String _ID = "upload.id";
            }			
		}
		
		public class FileUploadRetry {
			public class Request {
				public static final String RetryFile_ALL = "retry.all";
				public static final String RetryFile_ID = "retryfile.id";
            }
			public class Response {
            }			
		}
		

	}
	
	/**
	 * Each constant pairs a wire name with two hooks that add its extras to an intent already
	 * carrying the common extras. The hooks read params by position and cast each one, so callers
	 * must match each hook's expected count, order and boxed types.
	 */
	public static enum Command {
		SETTING ("setting") {
			@Override
			public Intent request(Intent request, Object ... param) {
				request.putExtra(Param.Setting.Request.NAME, (String)param[0]);
				request.putExtra(Param.Setting.Request.VALUE, (String)param[1]);
				return request;
			}
			@Override
			public Intent response(Intent response, Object ... param) {
				return response;
			}
		},
		REFRESH ("refresh") {
			@Override
			public Intent request(Intent request, Object ... param) {
				request.putExtra(Param.Refresh.Request.CONTENT_TYPE, (Integer)param[0]);
				return request;
			}
			@Override
			public Intent response(Intent response, Object ... param) {
				response.putExtra(Param.Refresh.Response.HAS_CHANGES, (Boolean)param[0]);
				return response;
			}
		},
		/**
		 * The cast to ArrayList of Parcelable is unchecked. Because of generic erasure, only the
		 * ArrayList type is verified at run time, and a non-Parcelable element is not caught here.
		 */
		DOWNLOAD ("download") {
			@Override
			public Intent request(Intent request, Object ... param) {
				request.putParcelableArrayListExtra(Param.Download.Request.CONTENT_LIST, (ArrayList<? extends Parcelable>)param[0]);
				return request;
			}
			@Override
			public Intent response(Intent response, Object ... param) {
				response.putParcelableArrayListExtra(Param.Download.Response.CONTENT_LIST, (ArrayList<? extends Parcelable>)param[0]);
				return response;
			}
		},

		THUMBNAIL_REQUEST ("thumbnail_request") {
			@Override
			public Intent request(Intent request, Object ... param) {
				request.putParcelableArrayListExtra(Param.ThumbnailRequest.Request.CONTENT_LIST, (ArrayList<? extends Parcelable>)param[0]);
				request.putExtra(Param.ThumbnailRequest.Request.KIND, (Integer)param[1]);
				return request;
			}
			@Override
			public Intent response(Intent response, Object ... param) {
				response.putParcelableArrayListExtra(Param.ThumbnailRequest.Response.CONTENT_LIST, (ArrayList<? extends Parcelable>)param[0]);
				return response;
			}
		},
		/**
		 * Both hooks of THUMBNAIL_RECEIVE rely only on the response side; the request hook returns
		 * the intent unchanged.
		 */
		THUMBNAIL_RECEIVE ("thumbnail_receive") {
			@Override
			public Intent request(Intent request, Object ... param) {
				return request;
			}
			@Override
			public Intent response(Intent response, Object ... param) {
				response.putExtra(Param.ThumbnailReceive.Response.CONTENT_URI, (Uri)param[0]);
				response.putExtra(Param.ThumbnailReceive.Response.THUMBNAIL_PATH, (String)param[1]);
				return response;
			}
		},
		/**
		 * THUMBNAIL_CANCEL adds nothing either way, so the command extra and common extras carry
		 * all its meaning.
		 */
		THUMBNAIL_CANCEL ("thumbnail_cancel") {
			@Override
			public Intent request(Intent request, Object ... param) {
				return request;
			}
			@Override
			public Intent response(Intent response, Object ... param) {
				return response;
			}
		},
		FOLDER_SHARE ("folder_share") {
			@Override
			public Intent request(Intent request, Object ... param) {
				request.putParcelableArrayListExtra(Param.FolderShare.Request.FOLDER_LIST, (ArrayList<? extends Parcelable>)param[0]);
				return request;
			}
			@Override
			public Intent response(Intent response, Object ... param) {
				response.putParcelableArrayListExtra(Param.FolderShare.Response.SHARELINK_LIST, (ArrayList<? extends Parcelable>)param[0]);
				return response;
			}
		},
		/**
		 * For example, FOLDER_CREATE.request(5L, pkg, 3, parentUri, "Photos") adds "parent.folder"
		 * = parentUri and "folder.name" = "Photos" after the common extras.
		 */
		FOLDER_CREATE ("folder_create") {
			@Override
			public Intent request(Intent request, Object ... param) {
				request.putExtra(Param.FolderCreate.Request.PARENT_FOLDER, (Uri)param[0]);
				request.putExtra(Param.FolderCreate.Request.FOLDER_NAME, (String)param[1]);
				return request;
			}
			@Override
			public Intent response(Intent response, Object ... param) {
				response.putExtra(Param.FolderCreate.Response.CREATED_FOLDER, (Uri)param[0]);
				return response;
			}
		},
		FOLDER_DELETE ("folder_delete") {
			@Override
			public Intent request(Intent request, Object ... param) {
				request.putExtra(Param.FolderDelete.Request.FOLDER_URI, (Uri)param[0]);
				return request;
			}
			@Override
			public Intent response(Intent response, Object ... param) {
				response.putExtra(Param.FolderDelete.Response.DELETED_FOLDER, (Uri)param[0]);
				return response;
			}
		},
		FOLDER_RENAME ("folder_rename") {
			@Override
			public Intent request(Intent request, Object ... param) {
				request.putExtra(Param.FolderRename.Request.FOLDER_URI, (Uri)param[0]);
				// The second semicolon is an empty statement and has no effect.
				request.putExtra(Param.FolderRename.Request.FOLDER_NAME, (String)param[1]);;
				return request;
			}
			@Override
			public Intent response(Intent response, Object ... param) {
				response.putExtra(Param.FolderRename.Response.RENAMED_FOLDER, (Uri)param[0]);
				return response;
			}
		},
		FOLDER_COPY ("folder_copy") {
			@Override
			public Intent request(Intent request, Object ... param) {
				request.putExtra(Param.FolderCopy.Request.FOLDER_URI, (Uri)param[0]);
				request.putExtra(Param.FolderCopy.Request.DESTIN_FOLDER, (Uri)param[1]);
				return request;
			}
			@Override
			public Intent response(Intent response, Object ... param) {
				response.putExtra(Param.FolderCopy.Response.CREATED_FOLDER, (Uri)param[0]);
				return response;
			}
		},
		FOLDER_MOVE ("folder_move") {
			@Override
			public Intent request(Intent request, Object ... param) {
				request.putExtra(Param.FolderMove.Request.FOLDER_URI, (Uri)param[0]);
				request.putExtra(Param.FolderMove.Request.DESTIN_FOLDER, (Uri)param[1]);
				return request;
			}
			@Override
			public Intent response(Intent response, Object ... param) {
				response.putExtra(Param.FolderMove.Response.CREATED_FOLDER, (Uri)param[0]);
				return response;
			}
		},
		FILE_SHARE ("file_share") {
			@Override
			public Intent request(Intent request, Object ... param) {
				request.putParcelableArrayListExtra(Param.FileShare.Request.FILE_LIST, (ArrayList<? extends Parcelable>)param[0]);
				return request;
			}
			@Override
			public Intent response(Intent response, Object ... param) {
				response.putParcelableArrayListExtra(Param.FileShare.Response.SHARELINK_LIST, (ArrayList<? extends Parcelable>)param[0]);
				return response;
			}
		},
		FILE_DELETE ("file_delete") {
			@Override
			public Intent request(Intent request, Object ... param) {
				request.putParcelableArrayListExtra(Param.FileDelete.Request.FILE_LIST, (ArrayList<? extends Parcelable>)param[0]);
				return request;
			}
			@Override
			public Intent response(Intent response, Object ... param) {
				response.putParcelableArrayListExtra(Param.FileDelete.Response.DELETED_FILES, (ArrayList<? extends Parcelable>)param[0]);
				return response;
			}
		},
		FILE_RENAME ("file_rename") {
			@Override
			public Intent request(Intent request, Object ... param) {
				request.putExtra(Param.FileRename.Request.FILE_URI, (Uri)param[0]);
				request.putExtra(Param.FileRename.Request.FILE_NAME, (String)param[1]);
				return request;
			}
			@Override
			public Intent response(Intent response, Object ... param) {
				response.putExtra(Param.FileRename.Response.RENAMED_FILE, (Uri)param[0]);
				return response;
			}
		},
		FILE_COPY ("file_copy") {
			@Override
			public Intent request(Intent request, Object ... param) {
				request.putParcelableArrayListExtra(Param.FileCopy.Request.FILE_LIST, (ArrayList<? extends Parcelable>)param[0]);
				request.putExtra(Param.FileCopy.Request.DESTIN_FOLDER, (Uri)param[1]);
				return request;
			}
			@Override
			public Intent response(Intent response, Object ... param) {
				response.putParcelableArrayListExtra(Param.FileCopy.Response.CREATED_FILES, (ArrayList<? extends Parcelable>)param[0]);
				return response;
			}
		},
		FILE_MOVE ("file_move") {
			@Override
			public Intent request(Intent request, Object ... param) {
				request.putParcelableArrayListExtra(Param.FileMove.Request.FILE_LIST, (ArrayList<? extends Parcelable>)param[0]);
				request.putExtra(Param.FileMove.Request.DESTIN_FOLDER, (Uri)param[1]);
				return request;
			}
			@Override
			public Intent response(Intent response, Object ... param) {
				response.putParcelableArrayListExtra(Param.FileMove.Response.CREATED_FILES, (ArrayList<? extends Parcelable>)param[0]);
				return response;
			}
		},
		POST_START ("post_start") {
			@Override
			public Intent request(Intent request, Object ... param) {
				request.putExtra(Param.PostStart.Request.LOCAL_FILE, (Uri)param[0]);
				request.putExtra(Param.PostStart.Request.DESTIN_FOLDER, (Uri)param[1]);
				return request;
			}
			@Override
			public Intent response(Intent response, Object ... param) {
				response.putExtra(Param.PostStart.Response.LOCAL_FILE, (Uri)param[0]);
				return response;
			}
		},
		/**
		 * Params are (Uri, Long sent, Long total, Integer percent); this code does not derive the
		 * percent. For 250 of 1000 bytes, pass 250L, 1000L, 25. Passing the plain int 250 boxes it
		 * to Integer, and the (Long) cast then throws ClassCastException.
		 */
		POST_UPDATE ("post_update") {
			@Override
			public Intent request(Intent request, Object ... param) {
				return request;
			}
			@Override
			public Intent response(Intent response, Object ... param) {
				response.putExtra(Param.PostUpdate.Response.LOCAL_FILE, (Uri)param[0]);
				response.putExtra(Param.PostUpdate.Response.SENT, (Long)param[1]);
				response.putExtra(Param.PostUpdate.Response.TOTAL, (Long)param[2]);
				response.putExtra(Param.PostUpdate.Response.PERCENT, (Integer)param[3]);
				return response;
			}
		},
		POST_COMPLETE ("post_complete") {
			@Override
			public Intent request(Intent request, Object ... param) {
				return request;
			}
			@Override
			public Intent response(Intent response, Object ... param) {
				response.putExtra(Param.PostComplete.Response.LOCAL_FILE, (Uri)param[0]);
				response.putExtra(Param.PostComplete.Response.CREATED_FILE, (Uri)param[1]);
				return response;
			}
		},
		/**
		 * The request hook writes through the Response key constant, which holds the same string
		 * "local.file" as the Request key.
		 */
		POST_CANCEL ("post_cancel") {
			@Override
			public Intent request(Intent request, Object ... param) {
				request.putExtra(Param.PostCancel.Response.LOCAL_FILE, (Uri)param[0]);
				return request;
			}
			@Override
			public Intent response(Intent response, Object ... param) {
				response.putExtra(Param.PostCancel.Response.LOCAL_FILE, (Uri)param[0]);
				return response;
			}
		},
		/**
		 * The wire name "file_upload" differs from the constant name, so
		 * Command.get("upload_start") returns null while Command.get("file_upload") returns
		 * UPLOAD_START. This constant and the next three add no extras in either hook.
		 */
		UPLOAD_START ("file_upload") {
			@Override
			public Intent request(Intent request, Object ... param) {
				return request;
			}
			@Override
			public Intent response(Intent response, Object ... param) {
				return response;
			}
		},
		
		UPLOAD_CANCEL ("file_upload_cancel") {
			@Override
			public Intent request(Intent request, Object ... param) {
				return request;
			}
			@Override
			public Intent response(Intent response, Object ... param) {
				return response;
			}
		},
		
		UPLOAD_RETRY ("file_upload_retry") {
			@Override
			public Intent request(Intent request, Object ... param) {
				return request;
			}
			@Override
			public Intent response(Intent response, Object ... param) {
				return response;
			}
		},
		
		UPLOAD_CLEAR ("file_upload_clear") {
			@Override
			public Intent request(Intent request, Object ... param) {
				return request;
			}
			@Override
			public Intent response(Intent response, Object ... param) {
				return response;
			}
		},
		
		UPLOAD_STARTED ("upload_started") {
			@Override
			public Intent request(Intent request, Object ... param) {
				return request;
			}
			@Override
			public Intent response(Intent response, Object ... param) {
				response.putExtra(Param.UploadStarted.Response.FILE_URI, (Uri)param[0]);
				return response;
			}
		},
		/**
		 * Params are (Uri, Long sent, Long total); int arguments must be widened to long literals
		 * before they are passed, or the (Long) casts throw.
		 */
		UPLOAD_UPDATED ("upload_updated") {
			@Override
			public Intent request(Intent request, Object ... param) {
				return request;
			}
			@Override
			public Intent response(Intent response, Object ... param) {
				response.putExtra(Param.UploadUpdate.Response.FILE_URI, (Uri)param[0]);
				response.putExtra(Param.UploadUpdate.Response.SENT_SIZE, (Long)param[1]);
				response.putExtra(Param.UploadUpdate.Response.TOTAL_SIZE, (Long)param[2]);
				return response;
			}
		},
		/**
		 * This writes its Uri under the UploadUpdate key "file.uri", so a receiver reads it with
		 * the same key it uses for UPLOAD_UPDATED.
		 */
		UPLOAD_COMPLETED ("upload_completed") {
			@Override
			public Intent request(Intent request, Object ... param) {
				return request;
			}
			@Override
			public Intent response(Intent response, Object ... param) {
				response.putExtra(Param.UploadUpdate.Response.FILE_URI, (Uri)param[0]);
				return response;
			}
		},
		
		UPLOAD_CANCELED ("upload_canceled") {
			@Override
			public Intent request(Intent request, Object ... param) {
				return request;
			}
			@Override
			public Intent response(Intent response, Object ... param) {
				response.putExtra(Param.UploadUpdate.Response.FILE_URI, (Uri)param[0]);
				return response;
			}
		},
		
		/**
		 * SYNC_START and SYNC_COMPLETE carry only the common extras; the progress data travels in
		 * SYNC_UPDATE responses.
		 */
		SYNC_START ("sync_start") {
			@Override
			public Intent request(Intent request, Object ... param) {
				return request;
			}
			@Override
			public Intent response(Intent response, Object ... param) {
				return response;
			}
		},
		SYNC_UPDATE ("sync_update") {
			@Override
			public Intent request(Intent request, Object ... param) {
				return request;
			}
			@Override
			public Intent response(Intent response, Object ... param) {
				response.putExtra(Param.SyncUpdate.Response.CONTENT_TYPE, (Integer)param[0]);
				response.putExtra(Param.SyncUpdate.Response.INSERTED_COUNT, (Integer)param[1]);
				response.putExtra(Param.SyncUpdate.Response.DELETED_COUNT, (Integer)param[2]);
				return response;
			}
		},
		SYNC_COMPLETE ("sync_complete") {
			@Override
			public Intent request(Intent request, Object ... param) {
				return request;
			}
			@Override
			public Intent response(Intent response, Object ... param) {
				return response;
			}
		},
		/**
		 * A null URL can be passed for any of the four strings. Casting null to String succeeds,
		 * and the key is then stored with a null value.
		 */
		CONTENT_URL ("content_url") {
			@Override
			public Intent request(Intent request, Object ... param) {
				request.putExtra(Param.ContentUrl.Request.CONTENT_URI, (Uri)param[0]);
				return request;
			}
			@Override
			public Intent response(Intent response, Object ... param) {
				response.putExtra(Param.ContentUrl.Response.STREAMING_URL, (String)param[0]);
				response.putExtra(Param.ContentUrl.Response.THUMBNAIL_URL, (String)param[1]);
				response.putExtra(Param.ContentUrl.Response.DOWNLOAD_URL, (String)param[2]);
				response.putExtra(Param.ContentUrl.Response.CAPTION_URL, (String)param[3]);
				return response;
			}
		},
		FINISH ("finish") {
			@Override
			public Intent request(Intent request, Object ... param) {
				return request;
			}
			@Override
			public Intent response(Intent response, Object ... param) {
				return response;
			}
		}
		;
		
		/**
		 * This is the wire value written under the "command" extra and matched by get(). It is
		 * separate from the enum's own name(), which is never sent.
		 */
		private String name = null;
		
		private Command(String name) {
			this.name = name;
		}
		
		public String getName() {
			return name;
		}
		
		/**
		 * Scans values() in declaration order and returns the first constant whose wire name
		 * equals the argument exactly, which is case-sensitive. Unknown strings give null, and so
		 * does null, because equals(null) is false.
		 */
		public static Command get(String name) {
			Command rslt = null;
			for(Command c : Command.values()) {
				if(c.name.equals(name)) {
					rslt = c;
					break;
				}
			}
			return rslt;
		}
		
		/**
		 * Builds the intent in a fixed order: the action, the explicit target, the four common
		 * extras, and then the constant's hook. Because the hook runs last, any key it writes that
		 * matches a common key replaces the common value.
		 */
		public Intent request(long accountId, String packageName, int requestCode, Object ... param) {
			Intent intent = new Intent(Action.REQUEST);
			// Setting the package and class makes the intent explicit, so it goes only to that
			// receiver class rather than to any component that matches the action.
			intent.setClassName("com.lge.cloudhub", "com.lge.cloudhub.service.CloudHubReceiver");
			intent.putExtra(Param.Common.Request.COMMAND, this.name);
			intent.putExtra(Param.Common.Request.ACCOUNT_ID, accountId);
			intent.putExtra(Param.Common.Request.PACKAGE_NAME, packageName);
			intent.putExtra(Param.Common.Request.REQUEST_CODE, requestCode);
			// With no trailing arguments, Java passes an empty array, so the hook is skipped. For
			// example, SETTING.request(1L, "pkg", 7) yields only the common extras instead of
			// failing on param[0].
			if(param != null && param.length != 0) {
				intent = this.request(intent, param);
			}
			return intent;
		}
		
		/**
		 * Each hook receives the partly built intent, adds its command-specific extras from the
		 * positional params, and returns it. The callers above replace their reference with
		 * whatever the hook returns.
		 */
		public abstract Intent request(Intent request, Object ... param);
		
		public Intent response(long accountId, String packageName, int requestCode, int errorCode, Object ... param) {
			Intent intent = new Intent(Action.RESPONSE);
			// setPackage limits delivery to components of the requesting package, so the reply
			// goes back only to the app named in the request.
			intent.setPackage(packageName);
			intent.putExtra(Param.Common.Response.COMMAND, this.name);
			intent.putExtra(Param.Common.Response.ACCOUNT_ID, accountId);
			intent.putExtra(Param.Common.Response.PACKAGE_NAME, packageName);
			intent.putExtra(Param.Common.Response.REQUEST_CODE, requestCode);
			intent.putExtra(Param.Common.Response.ERROR_CODE, errorCode);
			// As with requests, an empty param list skips the hook, so a reply with only an error
			// code needs no params.
			if(param != null && param.length != 0) {
				intent = this.response(intent, param);
			}
			return intent;
		}
		
		public abstract Intent response(Intent response, Object ... param);
		
	}
	
	/**
	 * A null intent or a missing key gives -1, which cannot be told apart from a stored -1.
	 * ACCOUNT_ID is written as a long, so it must be read with getLong; an int read of a long
	 * extra returns the default.
	 */
	public static int     getInt(Intent intent, String param) { return (intent != null) ? intent.getIntExtra(param, -1) : -1; }
	public static long    getLong(Intent intent, String param) { return (intent != null) ? intent.getLongExtra(param, -1) : -1; }
	/**
	 * A null intent or an absent key yields false, the same as an explicit false.
	 */
	public static boolean getBoolean(Intent intent, String param) { return (intent != null) ? intent.getBooleanExtra(param, false) : false; }
	/**
	 * Returns null for a null intent, a missing key, or a key that was stored with a null value.
	 */
	public static String  getString(Intent intent, String param) { return (intent != null) ? intent.getStringExtra(param) : null; }
	@SuppressWarnings("rawtypes")
	public static List getList(Intent intent, String param) { return (intent != null) ? intent.getParcelableArrayListExtra(param) : null; }
	/**
	 * The cast throws ClassCastException if the key holds a Parcelable that is not a Uri.
	 */
	public static Uri     getUri(Intent intent, String param) { return (intent != null) ? (Uri)intent.getParcelableExtra(param) : null; }
	/**
	 * Returns the Parcelable without a cast, for callers that check the type themselves.
	 */
	public static Object  getObject(Intent intent, String param) { return (intent != null) ? intent.getParcelableExtra(param) : null; }
}
