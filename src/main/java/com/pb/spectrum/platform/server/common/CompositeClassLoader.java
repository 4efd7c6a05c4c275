/*
 * A URLClassLoader that falls back to a list of extra class loaders when normal parent-first
 * delegation fails. Classes and single resources are looked up first through the standard
 * delegation, then through each added loader in insertion order, and the first hit wins.
 * getResources instead concatenates the results from all of them. Loaders can be added or removed
 * after construction, and the constructors define a package in this loader so that getPackage
 * returns it.
 */
package com.pb.spectrum.platform.server.common;

import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CompositeClassLoader extends URLClassLoader {
	private static final Log log = LogFactory.getLog(CompositeClassLoader.class);
  private static final String DEFAULT_PACKAGE = "com.g1.dcg.server";

  /**
   * The list is wrapped so that each individual add or remove call is synchronized; it holds the
   * fallback loaders in search order.
   */
  private List<ClassLoader> classLoaders = Collections.synchronizedList(new ArrayList<ClassLoader>());

  public CompositeClassLoader(URL[] urls, ClassLoader parent) {
    super(urls, parent);
    // The package is defined with no spec, implementation or seal information, so getPackage for
    // it returns a non-null Package.
    definePackage(DEFAULT_PACKAGE, null, null, null, null, null, null, null);
  }

	public CompositeClassLoader(ClassLoader parent, List<ClassLoader> classLoaders) {
		this(parent, DEFAULT_PACKAGE, classLoaders);
	}

	public CompositeClassLoader(ClassLoader parent, String packageName) {
    this(parent, packageName, true);
	}
	
	public CompositeClassLoader(ClassLoader parent, String packageName, boolean cacheMissedClasses) {
		// This loader has no URLs of its own, so lookups go to the parent and then to the fallback
		// loaders.
		super(new URL[0], parent);
    // ClassLoader.definePackage throws IllegalArgumentException for a package already known here
    // or in an ancestor, so the lookup guards against that.
    if(getPackage(packageName) == null) {
      definePackage(packageName, null, null, null, null, null, null, null);
    }
	}
	
	public CompositeClassLoader(ClassLoader parent, String packageName, List<ClassLoader> classLoaders) {
		this(parent, packageName);
		for (ClassLoader classLoader : classLoaders) {
			add(classLoader);
		}
	}

  public void add(ClassLoader classLoader) {
    if(log.isDebugEnabled()) {
      log.debug("Add classloader: " + classLoader);
    }
    // A null loader is logged but not stored, so the search loops never meet a null.
    if(classLoader != null) {
      classLoaders.add(classLoader);
    }
  }

  public void removeClassLoader(ClassLoader classLoader) {
    if(log.isDebugEnabled()) {
      log.debug("Remove classloader: " + classLoader);
    }
    if(classLoader != null) {
      classLoaders.remove(classLoader);
    }
  }

	public void definePackage(String packageName) {
    if(log.isDebugEnabled()) {
      log.debug("Define package: " + packageName);
    }
		if (getPackage(packageName)==null) {
			super.definePackage(packageName, null, null, null, null, null, null, null);
		}
	}

  @Override
  public Class<?> loadClass(String name) throws ClassNotFoundException {
    try {
      return super.loadClass(name);
    } catch (ClassNotFoundException e) {
      // Each fallback loader is tried in order and the first success is returned. If none finds
      // the class, a new exception carrying only the name is thrown, and the original cause is
      // dropped.
      for (ClassLoader classLoader : classLoaders) {
        try {
          return classLoader.loadClass(name);
        } catch (ClassNotFoundException e1) {
        }
      }
      throw new ClassNotFoundException(name);
    }
  }

	public List<ClassLoader> getClassLoaders() {
		// This returns the live list, so callers who change it change the search order directly.
		return classLoaders;
	}

  @Override
  protected Class<?> findClass(String name) throws ClassNotFoundException {
    try {
      return super.findClass(name);
    } catch (Exception e) {
      for (ClassLoader classLoader : classLoaders) {
        try {
          return classLoader.loadClass(name);
        } catch (ClassNotFoundException e1) {
        }
      }
      throw new ClassNotFoundException(name);
    }
  }

	@Override
	public URL getResource(String name) {
		URL url = super.getResource(name);
		if (url!=null) {
			return url;
		}
		for (ClassLoader classLoader : classLoaders) {
			url = classLoader.getResource(name);
			if (url!=null) {
				return url;
			}
		}
		return null;
	}

  @Override
  public Enumeration<URL> getResources(String name) throws IOException {
    // The results from the standard lookup come first, then each fallback loader's results in
    // order. Duplicate URLs are kept.
    Vector<URL> urls = new Vector<>();
    Enumeration<URL> urlsEnum = super.getResources(name);
    while (urlsEnum.hasMoreElements()) {
      urls.add(urlsEnum.nextElement());
    }
    for (ClassLoader classLoader : classLoaders) {
      urlsEnum = classLoader.getResources(name);
      while (urlsEnum.hasMoreElements()) {
        urls.add(urlsEnum.nextElement());
      }
    }
    return urls.elements();
  }

	public String toString() {
    return "CompositeClassLoader [classLoaders=" + classLoaders + "]";
  }

}
