/*
 * Loads images for a caller off its own thread and reports each result, tagged with a position or
 * with group and child positions, back through Android Handlers. Every public load method looks in
 * a soft-reference memory cache first. On a miss it either decodes a file already saved in the
 * image directory or downloads the url, saves it when an SD card exists and caches it; this work
 * runs on a fixed pool of five threads. Results travel from the pool thread as Message objects to
 * Handlers created in the load call, which then call the listener. Two of the load methods also
 * skip a url whose load is still in progress.
 */
package com.pelmelio.tools;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LoaderImageHelper {

	/**
	 * 线程池大小
	 */
	private static final int POOL_SIZE = 5;

	/**
	 * Created once in the constructor and shared by every load call; tasks beyond the five threads
	 * wait in the executor's queue.
	 */
	private ExecutorService executorService;

	/**
	 * Values are soft references that the collector may clear under memory pressure. A present key
	 * whose get() returns null counts as a miss. Pool threads write it while the caller reads it.
	 */
	private ConcurrentHashMap<String, SoftReference<Drawable>> imageCache = new ConcurrentHashMap<>();

	/**
	 * Holds urls whose load is in progress, for the two methods that check it. An entry leaves the
	 * set in their success or error handler.
	 */
	private HashSet<String> urls = new HashSet<String>();

	private String tag;

	/**
	 * The pool starts here, so loads work only on a constructed helper, and nothing recreates the
	 * pool after shutdownPool.
	 */
	public LoaderImageHelper(String tag) {
		this.tag = tag;
		// 构造线程池
		executorService = Executors.newFixedThreadPool(POOL_SIZE);
	}

	/**
	 * Pairs the decoded drawable with the key it was cached under, so one Message.obj carries both
	 * from the pool thread to the success Handler.
	 */
	class ImageResult {
		public Drawable drawable;
		public String path;

		public ImageResult(Drawable drawable, String path) {
			this.drawable = drawable;
			this.path = path;
		}
	}

	/**
	 * Returns null both when the key was never cached and when the collector has cleared the
	 * drawable, so the caller cannot tell the two apart.
	 */
	public Drawable getImageCacheDrawable(String key) {
		SoftReference<Drawable> softReference = imageCache.get(key);
		Drawable drawable = null;
		if (softReference != null) {
			drawable = softReference.get();
		}
		return drawable;
	}

	/**
	 * 线程池中添加新的任务，若线程池未关闭必然会被执行
	 * 
	 * @param cmd
	 */
	public void runInPool(Runnable cmd) {
		// With the executor's default policy, a task submitted after shutdownPool throws
		// RejectedExecutionException. That exception propagates out of the load methods, whose
		// catch blocks handle only OutOfMemoryError.
		executorService.execute(cmd);
	}

	/**
	 * 关闭线程池
	 */
	public void shutdownPool() {
		// Stops only new tasks; loads already queued or running still finish and still post to
		// their Handlers.
		executorService.shutdown();
	}

	/**
	 * Loads the url for one position without the in-progress check, so two calls for the same url
	 * while the first is still loading each start their own decode or download.
	 */
	public void startService(final String url, final int maxImageWidth,
			final int position,
			final OnImageLoadListener onImageLoadListener) {
		try {
			if (url == null || "".equals(url)) {
				return;
			}
			// Handler() with no arguments binds to the Looper of the calling thread. This method
			// must therefore run on a thread that has one, and the listener is then called on that
			// thread rather than on the pool thread.
			final Handler successHandler = new Handler() {
				@Override
				public void handleMessage(Message message) {
					if (onImageLoadListener != null) {
						ImageResult imageResult = (ImageResult) message.obj;
						onImageLoadListener.onImageLoad(imageResult.drawable,
								imageResult.path, position);
					}
				}
			};
			// message.obj here is always the url string posted by the failing task, so the
			// listener's first argument on error is the url, not a file path.
			final Handler errorHandler = new Handler() {
				@Override
				public void handleMessage(Message message) {
					String path = message.obj.toString();
					if (onImageLoadListener != null) {
						onImageLoadListener.onError(path, position);
					}
				}
			};

			// 查找缓存中是否已经加载了该图片，若存在着直接返回，若不存在继续进行，并存入缓存

			SoftReference<Drawable> softReference = imageCache.get(url);

			final String imageDirectory = ViewUtil.getImageDirectory();
			final String imageFileName;
			// A url that already contains the image directory is taken as a local file and keeps
			// its own name. Any other url gets the width in front, so one url at two widths gives
			// two files; for example, width 480 and name "a.jpg" make "480a.jpg".
			if (url.indexOf(imageDirectory) != -1) {
				imageFileName = ViewUtil.getImageName(url);
			} else {
				imageFileName = maxImageWidth + ViewUtil.getImageName(url);
			}

			// A key that is present but whose drawable was cleared is reloaded, exactly like an
			// absent key.
			if (softReference == null || softReference.get() == null) {
				// 已经存储在本地
				if (ViewUtil.isSdCardExist()
						&& ViewUtil.existFile(imageDirectory + imageFileName)) {
					// Decodes the saved file on a pool thread. An OutOfMemoryError from the decode
					// is caught and treated like a failed decode, which sends the url to the error
					// Handler.
					runInPool(new Runnable() {
						@Override
						public void run() {
							String path = imageDirectory + imageFileName;
							Drawable drawable = null;
							try {
								drawable = Drawable.createFromPath(path);
							} catch (OutOfMemoryError e) {
								e.printStackTrace();
							}

							if (drawable != null) {

								// Caches under the local file path, while the lookup above uses
								// the url, so a later call hits this entry only when it passes
								// that same path as its url.
								imageCache.put(path,
										new SoftReference<Drawable>(drawable));
								Message message = successHandler
										.obtainMessage(0, new ImageResult(
												drawable, path));
								successHandler.sendMessage(message);
							} else {
								// 异常
								Message message = errorHandler.obtainMessage(0,
										url);
								errorHandler.sendMessage(message);
							}
						}
					});
				} else {
					// Network branch: runs when no SD card is present or when the file with the
					// width-prefixed name is not yet on disk.
					runInPool(new Runnable() {
						@Override
						public void run() {
							// 从网络加载数据

							Drawable drawable = loadImageFromUrl(url,
									maxImageWidth);
							if (drawable != null) {

								String path = null;
								// Saving needs an SD card. Without one, or when saveImageFile
								// returns null, the url itself becomes both the cache key and the
								// path given to the listener.
								if (ViewUtil.isSdCardExist()) {
									path = ViewUtil.saveImageFile(
											imageDirectory,
											BitmapUtil
													.drawableToBitmap(drawable),
											imageFileName);
								}
								// 此处 path 可能为空
								if (path == null) {
									path = url;
								}

								// With a saved file the key is its local path, for example the
								// directory plus "480a.jpg". Later lookups by the remote url
								// therefore miss the memory cache and are served from that file
								// instead.
								imageCache.put(path,
										new SoftReference<Drawable>(drawable));
								Message message = successHandler
										.obtainMessage(0, new ImageResult(
												drawable, path));
								successHandler.sendMessage(message);
							} else {
								// 异常
								Message message = errorHandler.obtainMessage(0,
										url);
								errorHandler.sendMessage(message);
							}
						}
					});
				}
			} else {
				// Even on a cache hit the drawable goes through the success Handler, so the
				// listener runs only after this method returns, and the path it receives is the
				// url.
				Drawable drawable = (Drawable) softReference.get();
				Message message = successHandler.obtainMessage(0,
						new ImageResult(drawable, url));
				successHandler.sendMessage(message);
			}
		} catch (OutOfMemoryError e) {
			// Catches only errors raised on the calling thread during setup; failures inside pool
			// tasks are handled within those tasks.
			e.printStackTrace();
		}
	}

	/**
	 * Same flow as the position-based startService, plus the in-progress set. A url already in
	 * urls returns at once without any callback, so only the first caller's listener hears about
	 * it.
	 */
	public void startSynchronizedService(final String url,
			final int maxImageWidth, final int firstPosition,
			final OnImageLoadListener onImageLoadListener) {
		if (url == null || "".equals(url)) {
			return;
		}
		// url加入缓存处
		if (urls.contains(url)) {
			return;
		}
		// Added before any work is queued and removed only by the Handlers below, so the url stays
		// blocked until its success or error message is handled.
		urls.add(url);

		try { // 设置视图处理
			final Handler successHandler = new Handler() {
				@Override
				public void handleMessage(Message message) {
					if (onImageLoadListener != null) {
						ImageResult imageResult = (ImageResult) message.obj;
						// 缓存业务从 url 装载的移除处
						urls.remove(url);
						// Removal happens on the Handler's thread just before the listener runs,
						// so a listener that requests the same url again starts a fresh load.
						onImageLoadListener.onImageLoad(imageResult.drawable,
								imageResult.path, firstPosition);
					}
				}
			};
			final Handler errorHandler = new Handler() {
				@Override
				public void handleMessage(Message message) {
					String path = message.obj.toString();
					// The url is removed before the null check, so a failed load is unblocked
					// whether or not a listener was given.
					urls.remove(url);
					if (onImageLoadListener != null) {
						onImageLoadListener.onError(path, firstPosition);
					}
				}
			};

			// 查找缓存中是否已经加载了该图片，若存在着直接返回，若不存在继续进行，并存入缓存
			SoftReference<Drawable> softReference = imageCache.get(url);

			final String imageDirectory = ViewUtil.getImageDirectory();
			final String imageFileName;
			if (url.indexOf(imageDirectory) != -1) {
				imageFileName = ViewUtil.getImageName(url);
			} else {
				imageFileName = maxImageWidth + ViewUtil.getImageName(url);
			}

			if (softReference == null || softReference.get() == null) {
				// 已经存储在本地
				if (ViewUtil.isSdCardExist()
						&& ViewUtil.existFile(imageDirectory + imageFileName)) {
					runInPool(new Runnable() {
						@Override
						public void run() {
							String path = imageDirectory + imageFileName;
							Drawable drawable = null;
							try {
								drawable = Drawable.createFromPath(path);
							} catch (OutOfMemoryError e) {
								e.printStackTrace();
							}

							if (drawable != null) {

								imageCache.put(path,
										new SoftReference<Drawable>(drawable));
								Message message = successHandler
										.obtainMessage(0, new ImageResult(
												drawable, path));
								successHandler.sendMessage(message);
							} else {
								// 异常
								Message message = errorHandler.obtainMessage(0,
										url);
								errorHandler.sendMessage(message);
							}
						}
					});
				} else {
					runInPool(new Runnable() {
						@Override
						public void run() {
							// 从网络加载数据
							Drawable drawable = loadImageFromUrl(url,
									maxImageWidth);
							if (drawable != null) {

								String path = null;
								if (ViewUtil.isSdCardExist()) {
									path = ViewUtil.saveImageFile(
											imageDirectory,
											BitmapUtil
													.drawableToBitmap(drawable),
											imageFileName);
								}
								// 此处 path 可能为空
								if (path == null) {
									path = url;
								}

								imageCache.put(path,
										new SoftReference<Drawable>(drawable));
								Message message = successHandler
										.obtainMessage(0, new ImageResult(
												drawable, path));
								successHandler.sendMessage(message);
							} else {
								// 异常
								Message message = errorHandler.obtainMessage(0,
										url);
								errorHandler.sendMessage(message);
							}
						}
					});
				}
			} else {
				Drawable drawable = (Drawable) softReference.get();
				Message message = successHandler.obtainMessage(0,
						new ImageResult(drawable, url));
				successHandler.sendMessage(message);
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}

	}

	/**
	 * Group-and-child variant without the in-progress check, mirroring the position-based
	 * startService; both positions go back to the hierarchy listener unchanged.
	 */
	public void startSynchronizedService(final String url,
			final int maxImageWidth, final int groupPosition,
			final int childPosition,
			final OnHierarchyImageLoadListener onHierarchyImageLoadListener) {
		try {
			if (url == null || "".equals(url)) {
				return;
			}
			final Handler successHandler = new Handler() {
				@Override
				public void handleMessage(Message message) {
					if (onHierarchyImageLoadListener != null) {
						ImageResult imageResult = (ImageResult) message.obj;
						onHierarchyImageLoadListener.onImageLoad(
								imageResult.drawable, imageResult.path,
								groupPosition, childPosition);
					}
				}
			};
			final Handler errorHandler = new Handler() {
				@Override
				public void handleMessage(Message message) {
					String path = message.obj.toString();
					if (onHierarchyImageLoadListener != null) {
						onHierarchyImageLoadListener.onError(path,
								groupPosition, childPosition);
					}
				}
			};

			// 查找缓存中是否已经加载了该图片，若存在着直接返回，若不存在继续进行，并存入缓存
			SoftReference<Drawable> softReference = imageCache.get(url);

			final String imageDirectory = ViewUtil.getImageDirectory();
			final String imageFileName;
			if (url.indexOf(imageDirectory) != -1) {
				imageFileName = ViewUtil.getImageName(url);
			} else {
				imageFileName = maxImageWidth + ViewUtil.getImageName(url);
			}

			if (softReference == null || softReference.get() == null) {
				// 已经存储在本地
				if (ViewUtil.isSdCardExist()
						&& ViewUtil.existFile(imageDirectory + imageFileName)) {
					runInPool(new Runnable() {
						@Override
						public void run() {
							String path = imageDirectory + imageFileName;
							Drawable drawable = null;
							try {
								drawable = Drawable.createFromPath(path);
							} catch (OutOfMemoryError e) {
								e.printStackTrace();
							}

							if (drawable != null) {

								imageCache.put(path,
										new SoftReference<Drawable>(drawable));
								Message message = successHandler
										.obtainMessage(0, new ImageResult(
												drawable, path));
								successHandler.sendMessage(message);
							} else {
								// 异常
								Message message = errorHandler.obtainMessage(0,
										url);
								errorHandler.sendMessage(message);
							}
						}
					});
				} else {
					runInPool(new Runnable() {
						@Override
						public void run() {
							// 从网络加载数据
							Drawable drawable = loadImageFromUrl(url,
									maxImageWidth);
							if (drawable != null) {

								String path = null;
								if (ViewUtil.isSdCardExist()) {
									path = ViewUtil.saveImageFile(
											imageDirectory,
											BitmapUtil
													.drawableToBitmap(drawable),
											imageFileName);
								}
								// 此处 path 可能为空
								if (path == null) {
									path = url;
								}

								imageCache.put(path,
										new SoftReference<Drawable>(drawable));
								Message message = successHandler
										.obtainMessage(0, new ImageResult(
												drawable, path));
								successHandler.sendMessage(message);
							} else {
								// 异常
								Message message = errorHandler.obtainMessage(0,
										url);
								errorHandler.sendMessage(message);
							}
						}
					});
				}
			} else {
				Drawable drawable = (Drawable) softReference.get();
				Message message = successHandler.obtainMessage(0,
						new ImageResult(drawable, url));
				successHandler.sendMessage(message);
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
	}

	/**
	 * Group-and-child variant with the in-progress check. It shares the urls set with the
	 * position-based startSynchronizedService, so a url loading through either method blocks the
	 * other.
	 */
	public void startService(final String url, final int maxImageWidth,
			final int groupPosition, final int childPosition,
			final OnHierarchyImageLoadListener onHierarchyImageLoadListener) {
		if (url == null || "".equals(url)) {
			return;
		}

		// url加入缓存处
		if (urls.contains(url)) {
			return;
		}

		urls.add(url);

		try {
			final Handler successHandler = new Handler() {
				@Override
				public void handleMessage(Message message) {
					if (onHierarchyImageLoadListener != null) {
						ImageResult imageResult = (ImageResult) message.obj;
						// 缓存业务从 url 装载的移除处
						urls.remove(url);
						onHierarchyImageLoadListener.onImageLoad(
								imageResult.drawable, imageResult.path,
								groupPosition, childPosition);
					}
				}
			};
			final Handler errorHandler = new Handler() {
				@Override
				public void handleMessage(Message message) {
					String path = message.obj.toString();
					urls.remove(url);
					if (onHierarchyImageLoadListener != null) {
						onHierarchyImageLoadListener.onError(path,
								groupPosition, childPosition);
					}
				}
			};

			// 查找缓存中是否已经加载了该图片，若存在着直接返回，若不存在继续进行，并存入缓存
			SoftReference<Drawable> softReference = imageCache.get(url);

			final String imageDirectory = ViewUtil.getImageDirectory();
			final String imageFileName;
			if (url.indexOf(imageDirectory) != -1) {
				imageFileName = ViewUtil.getImageName(url);
			} else {
				imageFileName = maxImageWidth + ViewUtil.getImageName(url);
			}

			if (softReference == null || softReference.get() == null) {
				// 已经存储在本地
				if (ViewUtil.isSdCardExist()
						&& ViewUtil.existFile(imageDirectory + imageFileName)) {
					runInPool(new Runnable() {
						@Override
						public void run() {
							String path = imageDirectory + imageFileName;
							Drawable drawable = null;
							try {
								drawable = Drawable.createFromPath(path);
							} catch (OutOfMemoryError e) {
								e.printStackTrace();
							}

							if (drawable != null) {

								imageCache.put(path,
										new SoftReference<Drawable>(drawable));
								Message message = successHandler
										.obtainMessage(0, new ImageResult(
												drawable, path));
								successHandler.sendMessage(message);
							} else {
								// 异常
								Message message = errorHandler.obtainMessage(0,
										url);
								errorHandler.sendMessage(message);
							}
						}
					});
				} else {
					runInPool(new Runnable() {
						@Override
						public void run() {
							// 从网络加载数据
							Drawable drawable = loadImageFromUrl(url,
									maxImageWidth);
							if (drawable != null) {

								String path = null;
								if (ViewUtil.isSdCardExist()) {
									path = ViewUtil.saveImageFile(
											imageDirectory,
											BitmapUtil
													.drawableToBitmap(drawable),
											imageFileName);
								}
								// 此处 path 可能为空
								if (path == null) {
									path = url;
								}

								imageCache.put(path,
										new SoftReference<Drawable>(drawable));
								Message message = successHandler
										.obtainMessage(0, new ImageResult(
												drawable, path));
								successHandler.sendMessage(message);
							} else {
								// 异常
								Message message = errorHandler.obtainMessage(0,
										url);
								errorHandler.sendMessage(message);
							}
						}
					});
				}
			} else {
				Drawable drawable = (Drawable) softReference.get();
				Message message = successHandler.obtainMessage(0,
						new ImageResult(drawable, url));
				successHandler.sendMessage(message);
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}

	}

	/**
	 * 
	 * @param url
	 *            要下载图片的 url 地址
	 * @param maxImageWidth
	 *            压缩的最坏解析图片宽度
	 * @return
	 */
	private Drawable loadImageFromUrl(String url, int maxImageWidth) {
		// Reads the whole response into memory before decoding. Any Throwable, such as a malformed
		// url, a network failure or a decode error, becomes a null return, which the callers
		// report as an error with the url.
		URL aURL = null;
		InputStream is = null;

		try {
			aURL = new URL(url);
			is = aURL.openStream();
			byte[] data = getBytes(is);

			Drawable drawable = BitmapUtil.decodeImage(data, maxImageWidth);

			return drawable;
		} catch (Throwable e) {// 这里Throwable和IOException都能捕获异常信息
			e.printStackTrace();
			return null;
		} finally {
			// Runs on every path, including after a failure, whenever openStream got far enough to
			// return a stream.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Reads to end of stream and returns one array holding every byte read. An empty stream gives
	 * a zero-length array, and a read failure propagates as IOException after the buffer is
	 * closed.
	 */
	private byte[] getBytes(InputStream is) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			int length = 1024;
			byte[] b = new byte[length];
			while (true) {
				// A read may return fewer than 1024 bytes, so only len bytes are copied. For
				// example, a 2500-byte body takes at least three reads, such as 1024, 1024 and
				// 452, before -1 ends the loop.
				int len = is.read(b, 0, length);
				if (len == -1) {
					break;
				}
				baos.write(b, 0, len);
				baos.flush();
			}

			byte[] bytes = baos.toByteArray();
			return bytes;
		} finally {
			baos.close();
		}
	}

	/**
	 * Callback for loads tagged with a group and a child position, both handed back unchanged.
	 */
	public interface OnHierarchyImageLoadListener {
		public void onImageLoad(Drawable drawable, String path,
				int groupPosition, int childPosition);

		/**
		 * tag receives the url that failed to load.
		 */
		public void onError(String tag, int groupPosition, int childPosition);
	}

	/**
	 * Callback for loads tagged with one position; onError gets the failed url as its first
	 * argument.
	 */
	public interface OnImageLoadListener {
		public void onImageLoad(Drawable drawable, String path, int position);

		public void onError(String tag, int position);
	}
}
