/*
 * Wraps either a java.io.File or an androidx DocumentFile behind one API, so callers can query,
 * list, create, delete, stream and store entries on plain paths or Storage Access Framework
 * documents alike. Most operations try the File first and fall back to the DocumentFile, returning
 * false, 0 or null when neither is set. The string id (absolute path for files, Uri string for
 * documents) serves as identity: compare, equals, isSubFolder, serialize and setStringId all work
 * through it. A file-backed and a document-backed instance are never of the same type, so
 * comparisons between them give 0 or false.
 */
package jp.gr.java_conf.appdev.saf;

import android.content.Context;
import android.net.Uri;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import jp.gr.java_conf.appdev.tools.Funcs;
import jp.gr.java_conf.appdev.tools.Serializer;

public class SAFile {
	/**
	 * The constructors set at most one of these two; the setters do not clear the other, and when
	 * both are set the queries below use mFile.
	 */
	private DocumentFile mDocFile   = null;
	private File         mFile      = null;


	public DocumentFile getDocFile()  {		return mDocFile;		}
	public File         getFile()     {		return mFile;			}
	public void setDocFile(DocumentFile documentFile)   {	mDocFile = documentFile;	}
	public void setFile(File file)                      {	mFile    = file;			}
	//	constructor
	public SAFile()  {	}
	public SAFile(DocumentFile documentFile)  {	mDocFile = documentFile;	}
	public SAFile(File file)                  {	mFile    = file;			}
	/**
	 * Shares the source's File and DocumentFile references rather than duplicating the underlying
	 * entries.
	 */
	public SAFile(SAFile safile)              { copy(safile);				}	//copyコンストラクタ
	public SAFile(Context c, String strID) {	setStringId(c, strID);		}

	public void copy(SAFile safile)  {
		// Clearing first means a null source leaves this instance empty instead of keeping old
		// values.
		release();
		if(safile != null)  {
			setDocFile(safile.getDocFile());
			setFile(safile.getFile());
		}
	}
	public void release()  {
		mDocFile = null;
		mFile    = null;
	}

	//	getter
	public boolean isDirectory() {
		if( getFile() != null )
			return getFile().isDirectory();
		if(getDocFile() != null)
			return getDocFile().isDirectory();
		return false;
	}
	public boolean isFile() {
		if( getFile() != null )
			return getFile().isFile();
		if(getDocFile() != null)
			return getDocFile().isFile();
		return false;
	}
	public boolean exists() {
		if( getFile() != null )
			return getFile().exists();
		if(getDocFile() != null)
			return getDocFile().exists();
		return false;
	}
	public boolean canRead() {
		if( getFile() != null )
			return getFile().canRead();
		if(getDocFile() != null)
			return getDocFile().canRead();
		return false;
	}
	public boolean canWrite() {
		if( getFile() != null )
			return getFile().canWrite();
		if(getDocFile() != null)
			return getDocFile().canWrite();
		return false;
	}
	public long lastModified() {
		if( getFile() != null )
			return getFile().lastModified();
		if(getDocFile() != null)
			return getDocFile().lastModified();
		return 0;
	}
	//	DocumentFile では更新日時を設定できない
	public boolean setLastModified(long time)  {
		if( getFile() != null )
			return getFile().setLastModified(time);
		return false;
	}
	public String getName() {
		if( getFile() != null )
			return getFile().getName();
		if(getDocFile() != null)
			return getDocFile().getName();
		return null;
	}
	public long length() {
		if( getFile() != null )
			return getFile().length();
		if(getDocFile() != null)
			return getDocFile().length();
		return 0;
	}
	/**
	 * File-backed instances return null here even though they have a path.
	 */
	public Uri getUri() {
		if( getFile() != null )
			return null;
		if(getDocFile() != null)
			return getDocFile().getUri();
		return null;
	}
	public boolean delete() {
		if( getFile() != null )
			return getFile().delete();
		if(getDocFile() != null)
			return getDocFile().delete();
		return false;
	}
	public boolean deleteAll() {	return deleteAll(true);		}
	//	配下すべて消す
	public boolean deleteAll(boolean fDelThis) {
		if(isDirectory()) {
			SAFile[] files = listFiles(true, false);
			if(files != null) {
				try {
					for(int i=0; i < files.length; i++) {
						if(files[i] != null) {
							if (! files[i].deleteAll(true) )
								return false;
						}
						else
							return false;
					}
				} catch(Exception e) {
					return false;
				}
			}
		}
		if(fDelThis)
			return delete();
		return true;
	}
	//	名前変更
	public boolean renameTo(String newName) {
		if( getFile() != null )  {
			try {
				// The new name is resolved against the current parent, so the entry stays in the
				// same directory.
				File pPath = getFile().getParentFile();
				File fnew  = new File(pPath, newName);
				return getFile().renameTo(fnew);
			} catch(Exception e) {
				return false;
			}
		}
		if(getDocFile() != null)  {
			return getDocFile().renameTo(newName);
		}
		return false;
	}
	public SAFile getParent() {
		if(getFile() != null) {
			File f = getFile().getParentFile();
			if(f != null)
				return new SAFile(f);
		}
		else
		if(getDocFile() != null) {
			DocumentFile dpf = getDocFile().getParentFile();
			if(dpf != null)
				return new SAFile(dpf);
		}
		return null;
	}
	//	fileが子ディレクトリかどうかを調べる
	public boolean isSubFolder(SAFile file) {
		// Walks upward from file through getParent, comparing ids case-insensitively. A folder
		// counts as its own subfolder: this "/a" and file "/a/b/c" compare "/a/b/c", then "/a/b",
		// then "/a" and return true. The walk ends with false once an id or parent is null.
		if((file != null) && isSameType(file) && isDirectory() && file.isDirectory()) {
			String s1 = getStringId();
			if(s1 != null) {
				do {
					String s2 = file.getStringId();
					if(s2 == null)
						break;
					if(s1.compareToIgnoreCase(s2) == 0)
						return true;
					else {
						file = file.getParent();
						if(file == null)
							break;
					}
				} while(true);
			}
		}
		return false;
	}
	//	同じタイプのファイルシステムかどうかを調べる
	public boolean isSameType(SAFile file) {
		// The kind is taken from the argument: if it holds a File, this must hold one too. Two
		// empty instances are not the same type.
		if(file != null) {
			if(file.getFile() != null)  {
				if(getFile() != null)
					return true;
			}
			else
			if(file.getDocFile() != null)  {
				if(getDocFile() != null)
					return true;
			}
		}
		return false;
	}
	//	サブファイル一覧をSAFileの配列で返す
	public SAFile[] listFiles(boolean fShowHidden, boolean fSort) {
		if(isDirectory()) {
			// Fast path that wraps the raw listing directly. An empty listing falls through to the
			// general branch below, which then returns null.
			if(fShowHidden && (! fSort)) {
				if( getFile() != null ) {
					File[] pFiles = getFile().listFiles();
					if((pFiles != null) && (pFiles.length > 0)) {
						SAFile[] rFiles = new SAFile[pFiles.length];
						for(int j=0; j < pFiles.length; j++)  {
							rFiles[j] = new SAFile(pFiles[j]);
						}
						return rFiles;
					}
				}
				else
				if(getDocFile() != null)  {
					DocumentFile[] pFiles = getDocFile().listFiles();
					if((pFiles != null) && (pFiles.length > 0)) {
						SAFile[] rFiles = new SAFile[pFiles.length];
						for(int j=0; j < pFiles.length; j++)  {
							rFiles[j] = new SAFile(pFiles[j]);
						}
						return rFiles;
					}
				}
			}
			ArrayList<SAFile> a = new ArrayList<SAFile>();
			//	隠しファイル無視 or ソートあり
			if( getFile() != null ) {
				File[] pFiles = getFile().listFiles();
				if((pFiles != null) && (pFiles.length > 0)) {
					for(int j=0; j < pFiles.length; j++)  {
						// The hidden filter applies only to File entries; document children are
						// always added.
						if(fShowHidden || (! pFiles[j].isHidden()))
							a.add(new SAFile(pFiles[j]));
					}
				}
				else
					return null;
			}
			else if(getDocFile() != null) {
				DocumentFile[] pDocFiles = getDocFile().listFiles();
				if((pDocFiles != null) && (pDocFiles.length > 0)) {
					for(int j=0; j < pDocFiles.length; j++)  {
						a.add(new SAFile(pDocFiles[j]));
					}
				}
				else
					return null;
			}
			// Returns null instead of an empty array for an empty directory or a non-directory.
			if(a.size() > 0)  {
				if(fSort)
					Collections.sort(a, new SAFileDataComparator());
				SAFile[] retArr = new SAFile[a.size()];
				for(int i=0; i < a.size(); i++)  {
					retArr[i] = a.get(i);
				}
				return retArr;
			}
		}
		return null;
	}




	///////////////////////////////////////////////////////////////////////////////
	public static final String SEPARATOR = "/";		//	スラッシュ固定

	//	ディレクトリ優先、同種ならパスの大文字小文字無視比較
	public int compare(SAFile cmp) {
		int i = 0;
		// A null argument or a different kind yields 0, so mixed lists are left unordered. A
		// directory "/x/B" sorts before a file "/x/a" because directories come first regardless of
		// name.
		if ((cmp != null) && isSameType(cmp))  {
			if (this.isDirectory() == cmp.isDirectory())  {
				String fullPath = this.getStringId();
				String fullPathCmp = cmp.getStringId();
				if((fullPath != null) && (fullPathCmp != null))
					i = fullPath.compareToIgnoreCase(fullPathCmp);
			}
			else  {
				i = this.isDirectory() ? -1 : 1;
			}
		}
		return i;
	}

	/**
	 * The longer id sorts first: "/a" against "/a/b" gives 1 and the reverse gives -1; equal
	 * lengths, a different kind or a null id give 0.
	 */
	public int compLength(SAFile cmp) {
		int i = 0;
		if ((cmp != null) && isSameType(cmp))  {
			String cmpStr0 = this.getStringId();
			String cmpStr1 = cmp.getStringId();
			if((cmpStr0 != null) && (cmpStr1 != null))  {
				if(cmpStr0.length() < cmpStr1.length()) {
					i = 1;
				}
				else if(cmpStr0.length() > cmpStr1.length()) {
					i = -1;
				}
			}
		}
		return i;
	}

	/**
	 * Overloads equals instead of overriding equals(Object), so collections do not use it. The id
	 * match is case-sensitive, unlike compare and isSubFolder.
	 */
	public boolean equals(SAFile safile) {
		if ((safile != null) && isSameType(safile))  {
			String fullPath = this.getStringId();
			String fullPathCmp = safile.getStringId();
			if((fullPath != null) && (fullPathCmp != null)) {
				if(fullPath.equals(fullPathCmp))
					return true;
			}
		}
		return false;
	}

	//
	//	サブディレクトリを生成する
	//	path  相対パス指定   sample: aaa/bbb/ccc/
	//
	public SAFile createFolders(String path)  {
		SAFile nowSafile = this;
		SAFile retSafile = null;
		// Each non-empty segment must be newly created by createFolder. For a File-backed base,
		// mkdir fails on an existing folder, so "aaa/bbb" with aaa present returns null. Empty
		// segments are skipped, so "aaa//bbb/" acts like "aaa/bbb", and a path with no names
		// returns this.
		if(Funcs.checkStr(path) && (isDirectory())) {
			String[] aPath = path.split(SEPARATOR);
			if(aPath != null)  {
				int num = aPath.length;
				for(int i=0; i < num; i++)  {
					if(nowSafile == null)
						break;
					if(Funcs.checkStr(aPath[i]))
						nowSafile = nowSafile.createFolder(aPath[i]);
				}
				retSafile = nowSafile;
			}
		}
		return retSafile;
	}
	/**
	 * Returns null on any failure; exceptions are swallowed.
	 */
	private SAFile createFolder(String fName)   {
		if(Funcs.checkStr(fName)  && (isDirectory())) {
			if( getFile() != null ) {
				try {
					File dst = new File(getFile(), fName);
					if(dst.mkdir()) {
						return new SAFile(dst);
					}
				} catch(Exception e) {
				}
			}
			else
			if(getDocFile() != null)  {
				DocumentFile df = null;
				try {
					df = getDocFile().createDirectory(fName);
				} catch(Exception e) {
				}
				if(df != null)  {
					return new SAFile(df);
				}
			}
		}
		return null;
	}
	//	パス指定でフォルダ・ファイル生成
	public SAFile createFolderFile(String path)  {
		if(Funcs.checkStr(path) && (isDirectory())) {
			//	フォルダ or ファイルか判断
			int ind = -1;
			// The last non-empty segment becomes the file and earlier ones become folders, so a
			// trailing slash still makes "b" in "a/b/" a file. For "a/b/c.txt", ind is 2: a and b
			// are reused if they are directories or created otherwise, then c.txt is created.
			String[] aPath = path.split(SEPARATOR);
			for(int i=0; i < aPath.length; i++)  {
				if(Funcs.checkStr(aPath[i]))
					ind =  i;
			}
			if(ind >= 0)  {
				SAFile prof = this;
				for(int i=0; (i < aPath.length) && (prof != null); i++)  {
					String s = aPath[i];
					if(Funcs.checkStr(s)) {
						if(ind == i) {			//	最終パスのみ File扱い
							SAFile nowFile = prof.getSubPath(s);
							// An existing file yields null rather than the existing entry.
							if((nowFile != null) && nowFile.isFile())	//	ファイル既存
								return null;
							return prof.createFile(s);

						}
						else {					//	通常フォルダ
							SAFile nowFile = prof.getSubPath(s);	//	既存でディレクトリがあればそれを使う
							if((nowFile != null) && nowFile.isDirectory()) {
								prof = nowFile;
								continue;
							}
							// Reached when the name is absent or names a file, in which case
							// creation fails and the whole call returns null.
							nowFile = prof.createFolder(s);
							if(nowFile == null) {
								break;
							}
							prof = nowFile;
						}
			}	}	}
			return null;
		}
		return null;
	}

	//	ターゲット・ファイル生成(ファイル名指定)
	public SAFile createFile(String fname)  {
		// For a File-backed base, createNewFile returns false when the name already exists, giving
		// null.
		if(isDirectory() && Funcs.checkStr(fname)) {
			if(getFile() != null) {
				try {
					File dst = new File(getFile(), fname);
					if(dst.createNewFile()) {
						return new SAFile(dst);
					}
				} catch(Exception e) {
				}
			}
			else {
				// isDirectory being true with mFile null means mDocFile is set here. The MIME type
				// is passed as an empty string.
				DocumentFile df = getDocFile().createFile("", fname);
				if(df != null)  {
					return new SAFile(df);
				}
			}
		}
		return null;
	}

	public SAFile getSubPath(String path) {
		if(Funcs.checkStr(path) && isDirectory()) {
			if( getFile() != null )  {
				// For files, the path may span several levels; the document branch matches only a
				// direct child by name via findFile.
				File target = new File( getFile(), path );
				if(target.exists())
					return new SAFile(target);
			}
			else
			if( getDocFile() != null ) {
				DocumentFile df = null;
				try {
					df = getDocFile().findFile(path);
				} catch (Exception e) {
				}
				if(df != null)
					return new SAFile(df);
			}
		}
		return null;
	}


	//	読み取り
	public InputStream openInputStream(Context c)  {
		// A Context is required even for the File branch. Returns null on failure, and the caller
		// owns the returned stream and must close it.
		if((c != null) && isFile()) {
			if(getFile() != null)  {
				try {
					return new FileInputStream(getFile());
					} catch (Exception e) {
				}
			}
			else if(getDocFile() != null)  {
				try {
					return c.getContentResolver().openInputStream(getDocFile().getUri());
				} catch (Exception e) {
				}
			}
		}
		return null;
	}
	//	書き込み
	public OutputStream openOutputStream(Context c)  {
		// Only opens an entry that already exists as a file; use createFile first for a new one.
		// Returns null on failure.
		if((c != null) && isFile() && exists()) {
			if(getFile() != null)  {
				try {
					return new FileOutputStream(getFile());
					} catch (Exception e) {
				}
			}
			else if(getDocFile() != null)  {
				try {
					return c.getContentResolver().openOutputStream(getDocFile().getUri());
				} catch (Exception e) {
				}
			}
		}
		return null;
	}
	private boolean serialize(Context c, boolean fLoad, String fname, boolean fRelease)  {
		// Runs a single pass at index 0 between open and close; a failed open returns false
		// without touching this instance.
		Serializer sr = new Serializer(c);
		if(sr.open(fLoad, fname)) {
			boolean frc = serialize(c, sr, 0, fRelease);
			sr.close();
			return frc;
		}
		return false;
	}
	public boolean serialize(Context c, Serializer sr, int ind, boolean fRelease)  {
		if(sr == null)
			return false;
		//	###[ストアデータ用オフセット]### ========>
		final String STORE_SAF = "saf";
		final String STORE_DOCURI = "doctype_uri";
		final String STORE_PATH = "abspath";
		// Scopes the keys under "saf" plus ind, such as "saf3" for ind 3, so several instances can
		// share one Serializer.
		sr.in(STORE_SAF + ind);
		if(sr.isRead()) {
			// Without fRelease, a restored value overwrites only one field and the other keeps its
			// old reference.
			if(fRelease)
				release();
			String docURI = sr.getStr(STORE_DOCURI, null);
			String abspath =  sr.getStr(STORE_PATH, null);
			// The stored path takes precedence over the stored Uri.
			if(Funcs.checkStr(abspath))
				mFile = new File(abspath);
			else
			if(Funcs.checkStr(docURI))
				mDocFile = uriStrToDocFile(c, docURI);
		}
		else {
			if(getFile() != null) {
				sr.putStr(STORE_PATH, getFile().getAbsolutePath());
				// Writes the unused key as well, so each record holds one id and one blank. An
				// empty instance writes neither key.
				sr.putStr(STORE_DOCURI, "");
			}
			else if(getDocFile() != null) {
				String docURI = mDocFile.getUri().toString();
				sr.putStr(STORE_PATH, "");
				sr.putStr(STORE_DOCURI, docURI);
			}
		}
	//	###[ストアデータ用オフセット]### <========

		sr.out();
		// Reports only that the pass ran, not whether an id was restored.
		return true;
	}
	/**
	 * Returns null for an empty string or when parsing or wrapping throws.
	 */
	private static DocumentFile uriStrToDocFile(Context cont, String uriStr)   {
		DocumentFile df = null;
		if(Funcs.checkStr(uriStr)) {
			try {
				Uri uri = Uri.parse(uriStr);
				// A picked folder's Uri keeps its tree, so that the folder can list its children.
				if ((uri.getPathSegments().size() >= 2) && "tree".equals(uri.getPathSegments().get(0)))
					df = DocumentFile.fromTreeUri(cont, uri);
				else
					df = DocumentFile.fromSingleUri(cont, uri);
			} catch(Exception e) {
		}	}
		return df;
	}
	/**
	 * topFolder must not be null. Both strings are URL-decoded before the prefix test. The
	 * remainder is resolved one child name at a time through getSubPath. Returns null if any step
	 * is missing.
	 */
	public static DocumentFile uriStrToDocFile(SAFile topFolder, String uriString)   {
		// Example: with a top id ending in "/tree/X" and uriString ending in "/tree/X/a/b" after
		// decoding, the remainder "/a/b" resolves via getSubPath("a") and then "b".
		if((topFolder.getDocFile() != null) && Funcs.checkStr(uriString)) {
			final String coder = "UTF-8";
			String uriDecoded;
			try {
				uriDecoded = URLDecoder.decode(uriString, coder);
			}
			catch (Exception e) {
				return null;
			}
			String topPath = topFolder.getStringId();
			if(Funcs.checkStr(topPath))
			{
				String topPathDec;
				try {
					topPathDec = URLDecoder.decode(topPath, coder);
				}
				catch (Exception e) {
					return null;
				}

				if(uriDecoded.indexOf(topPathDec) == 0) {
					String relativePath = uriDecoded.substring(topPathDec.length());
					// An exact match with the top id returns the top folder itself.
					if(! Funcs.checkStr(relativePath))
						return topFolder.getDocFile();
					String[] arr = relativePath.split(SEPARATOR);
					if((arr != null) && (arr.length > 0)) {
						SAFile next = topFolder;
						for(int i=0; (i < arr.length) && (next != null); i++)  {
							if(Funcs.checkStr(arr[i]))
								next = next.getSubPath(arr[i]);
						}
						if(next != null)
							return next.getDocFile();
		}	}	}	}
		return null;
	}
	/**
	 * Returns null when neither field is set or building the id throws.
	 */
	public String getStringId() {
		try {
			if(getFile() != null)
				return getFile().getAbsolutePath();
			if(getDocFile() != null)
				return getDocFile().getUri().toString();
		} catch(Exception e) {
		}
		return null;
	}
	public void setStringId(Context c, String strID) {
		// Anything matching neither prefix leaves both fields unchanged, and the field not chosen
		// is not cleared.
		if(isFileStrId(strID)) {
			setFile(new File(strID));
		}
		else if(isDocFileStrId(strID)) {
			setDocFile(uriStrToDocFile(c, strID));
		}
	}
	public static boolean isFileStrId(String str) {
		if((str != null) && (str.indexOf("/") == 0))
			return true;
		return false;
	}
	public static boolean isDocFileStrId(String str) {
		if((str != null) && (str.indexOf("content://") == 0))
			return true;
		return false;
	}
	/**
	 * If either part is empty the other is returned, or null when both are. Otherwise ":" is
	 * inserted unless the boundary already has ":" or "/": ("a","b") gives "a:b" and ("a/","b")
	 * gives "a/b".
	 */
	public static String connectUrlId(String str0, String str1)  {
		if(! Funcs.checkStr(str0) || ! Funcs.checkStr(str1)) {
			if(Funcs.checkStr(str0))
				return str0;
			if(Funcs.checkStr(str1))
				return str1;
			return null;
		}
		String str00 = str0.substring(str0.length()-1, str0.length());
		String str10 = str1.substring(0, 1);
		if(str00.equals(":") || str00.equals("/") || str10.equals(":") || str10.equals("/"))
			return str0 + str1;
		else
			return str0 + ":" + str1;
	}




	/**
	 * Casts both arguments to SAFile and uses compare, so directories come first; listFiles uses
	 * it for sorting.
	 */
	class SAFileDataComparator implements Comparator<Object>
	{
		@Override
		public int compare(Object o1, Object o2)
		{
			SAFile data1 = (SAFile) o1;
			SAFile data2 = (SAFile) o2;
			return data1.compare(data2);
		}
	}
}
